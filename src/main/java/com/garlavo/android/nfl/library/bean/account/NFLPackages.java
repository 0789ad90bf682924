/*
 * A plain value holder: a country code and a list of packages, each with its ids, team, name and a
 * price whose amount and currency stay strings. validate is the only logic, and it screens a
 * package's SKU against patterns the caller supplies.
 */
package com.garlavo.android.nfl.library.bean.account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The packages on sale in the account's country, as NFLPackagesParser reads them.
 */
public class NFLPackages implements Serializable {

    private static final long serialVersionUID = 1L;

    private String countryCode;

    /**
     * Null until setPackages is called.
     */
    private ArrayList<NFLPackage> packages;

    public ArrayList<NFLPackage> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<NFLPackage> packages) {
        this.packages = packages;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public static class NFLPackage implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;

        private String productType;

        private String sku;

        private String supplierCode;

        private String teamName;

        private String teamCity;

        private String name;

        private Price price;

        /**
         * False when the SKU matches one of the unsupported patterns; a null list supports all.
         */
        public boolean validate(ArrayList<Pattern> unsupported) {
            // A null SKU or list passes. Example: with the pattern TEAM.*, the SKU " TEAM1 " is
            // trimmed to TEAM1, matches in full and fails, while XTEAM1 passes, since matches
            // needs the whole string.
            if (unsupported != null && sku != null) {
                for (Pattern pattern : unsupported) {
                    if (pattern.matcher(sku.trim()).matches()) {
                        return false;
                    }
                }
            }
            return true;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public void setSupplierCode(String supplierCode) {
            this.supplierCode = supplierCode;
        }

        public String getTeamName() {
            return teamName;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public String getTeamCity() {
            return teamCity;
        }

        public void setTeamCity(String teamCity) {
            this.teamCity = teamCity;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Price getPrice() {
            return price;
        }

        public void setPrice(Price price) {
            this.price = price;
        }

        public static class Price implements Serializable {

            private static final long serialVersionUID = 1L;

            private String currency;

            private String currencySymbol;

            /**
             * Kept as text, so nothing is parsed or rounded here.
             */
            private String amount;

            public void setCurrency(String currency) {
                this.currency = currency;
            }

            public String getCurrencySymbol() {
                return currencySymbol;
            }

            public void setCurrencySymbol(String currencySymbol) {
                this.currencySymbol = currencySymbol;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }
        }
    }
}
