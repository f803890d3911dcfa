package models;

/**
 * The session returned by the single-sign-on (CAS ticket) login; it has the fields of a normal session.
 */
public class SSOUserSessionInfo extends UserSessionInfo {
}
