package com.selvimex.domain.auth;

/**
 * A user as the notification records reference him; the app reads none of his values here.
 */
public class User {
}
