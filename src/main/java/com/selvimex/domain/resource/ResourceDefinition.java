package com.selvimex.domain.resource;

/**
 * A resource (technician) definition: its id, code and name.
 */
public class ResourceDefinition {

    private Long id;
    private String code;
    private String name;
}
