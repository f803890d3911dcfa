/*
 * Holds a postal address that is read through getters only: three address lines, city, zip,
 * e-mail, a state and a country, and a list of phones. The state and country are each a
 * code-and-name pair. The two nested static classes describe those pairs and the phones, and both
 * can be used without an EntityAddress instance.
 */
package com.selvimex.domain.common;

import java.util.List;

/**
 * A postal address of a record, with its e-mail and phones.
 */
public class EntityAddress {

    /**
     * The three address lines are kept apart, so a caller showing one text must join them and skip
     * any that are null.
     */
    private String address1;
    private String address2;
    private String address3;
    private String city;
    private String zip;
    private String email;
    private CodeName state;
    private CodeName country;
    private List<AddressPhone> addressPhones;

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public String getEmail() {
        return email;
    }

    public CodeName getState() {
        return state;
    }

    public CodeName getCountry() {
        return country;
    }

    public List<AddressPhone> getAddressPhones() {
        return addressPhones;
    }

    /** A state or country: code, three-letter code and name. */
    public static class CodeName {
        private String code;
        private String code3;
        private String name;

        public String getCode() {
            return code;
        }

        public String getCode3() {
            return code3;
        }

        public String getName() {
            return name;
        }
    }

    /** A phone of the address: type, number and extension. */
    public static class AddressPhone {
        /**
         * phoneType tells the phones apart, since the list may hold several for one address.
         */
        private String phoneType;
        private String phoneValue;
        /**
         * The extension is kept apart from phoneValue, so a shown or dialled number needs both;
         * either may be null.
         */
        private String phoneExt;

        public String getPhoneType() {
            return phoneType;
        }

        public String getPhoneValue() {
            return phoneValue;
        }

        public String getPhoneExt() {
            return phoneExt;
        }
    }
}
