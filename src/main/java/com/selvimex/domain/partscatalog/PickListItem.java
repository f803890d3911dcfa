package com.selvimex.domain.partscatalog;

import java.math.BigDecimal;
import java.util.List;

/**
 * One item of a pick list (the cart): a part, product or plan (itemType), its quantities,
 * amounts and the serials it is for.
 */
public class PickListItem {

    private String itemType;
    private BigDecimal itemQty;
    private BigDecimal partQty;
    private Part part;
    private Product product;
    private Plan plan;
    private Amount amount;
    private List<Serial> pickListItemSerials;

    public String getItemType() {
        return itemType;
    }

    public BigDecimal getItemQty() {
        return itemQty;
    }

    public BigDecimal getPartQty() {
        return partQty;
    }

    public Part getPart() {
        return part;
    }

    public Product getProduct() {
        return product;
    }

    public Plan getPlan() {
        return plan;
    }

    public Amount getAmount() {
        return amount;
    }

    public List<Serial> getPickListItemSerials() {
        return pickListItemSerials;
    }

    /** The amounts of an item. */
    public static class Amount {
        private BigDecimal requestedAmount;
        private BigDecimal adjustedAmount;
        private BigDecimal totalAmount;
        private BigDecimal handlingAmount;
        private BigDecimal totalAdjustedAmount;

        public BigDecimal getRequestedAmount() {
            return requestedAmount;
        }

        public BigDecimal getAdjustedAmount() {
            return adjustedAmount;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public BigDecimal getHandlingAmount() {
            return handlingAmount;
        }

        public BigDecimal getTotalAdjustedAmount() {
            return totalAdjustedAmount;
        }
    }

    /** The product (serial) an item is for. */
    public static class Serial {
        private Long itemProdId;
        private String itemProdCode;

        public Long getItemProdId() {
            return itemProdId;
        }

        public String getItemProdCode() {
            return itemProdCode;
        }
    }

    /** A product item: its code and names. */
    public static class Product {
        private String productCode;
        private List<Intl> productIntl;

        public String getProductCode() {
            return productCode;
        }

        public List<Intl> getProductIntl() {
            return productIntl;
        }
    }

    /** A service-plan item: the policy term it sells. */
    public static class Plan {
        private ServicePolicyTerm servicePolicyTerm;

        public ServicePolicyTerm getServicePolicyTerm() {
            return servicePolicyTerm;
        }
    }

    /** A service-policy term: its code and names. */
    public static class ServicePolicyTerm {
        private String code;
        private List<TermIntl> intls;

        public String getCode() {
            return code;
        }

        public List<TermIntl> getIntls() {
            return intls;
        }
    }

    /** A name in one language. */
    public static class Intl {
        private String name;

        public String getName() {
            return name;
        }
    }

    /** A term name in one language. */
    public static class TermIntl {
        private String termName;

        public String getTermName() {
            return termName;
        }
    }
}
