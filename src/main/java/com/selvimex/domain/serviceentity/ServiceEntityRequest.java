package com.selvimex.domain.serviceentity;

import java.util.List;

/**
 * One service request of a service entity: the products it is for and the parts it uses.
 */
public class ServiceEntityRequest {

    private List<ServiceEntityRequestProduct> product;
    private List<ServiceEntityRequestPart> parts;

    public List<ServiceEntityRequestProduct> getProduct() {
        return product;
    }

    public void setProduct(List<ServiceEntityRequestProduct> product) {
        this.product = product;
    }

    public List<ServiceEntityRequestPart> getParts() {
        return parts;
    }

    public void setParts(List<ServiceEntityRequestPart> parts) {
        this.parts = parts;
    }
}
