/*
 * Serializable value holder for one purchase package: a free flag, an id, a package name, a
 * products string and a team abbreviation. Every setter returns this, so the fields can be filled
 * in one chained expression, such as new PurchasePackagesInfo().setId(a).setPackageName(b).
 */
package com.garlavo.android.nfl.library.bean.purchase;

import java.io.Serializable;

/**
 * <p>This class represents a entity which related to the purchase packages.</p>
 */
public class PurchasePackagesInfo implements Serializable {

    private static final long serialVersionUID = 2514308681156610970L;

    private boolean isFree;

    private String id;

    private String packageName;

    private String products;

    private String teamAbbr;

    public boolean isFree()
    {
        return isFree;
    }

    public PurchasePackagesInfo setIsFree(final boolean isFree)
    {
        this.isFree = isFree;
        return this;
    }

    public String getTeamAbbr()
    {
        return teamAbbr;
    }

    public PurchasePackagesInfo setTeamAbbr(final String teamAbbr)
    {
        this.teamAbbr = teamAbbr;
        return this;
    }

    public String getProducts()
    {
        return products;
    }

    public PurchasePackagesInfo setProducts(final String products)
    {
        this.products = products;
        return this;
    }


    /**
     * Returns the value stored by setId, since the getter and setter carry different names;
     * callers must use setId to fill what getPackageId reads.
     */
    public String getPackageId()
    {
        return id;
    }

    public PurchasePackagesInfo setId(final String id)
    {
        this.id = id;
        return this;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public PurchasePackagesInfo setPackageName(final String packageName)
    {
        this.packageName = packageName;
        return this;
    }
}
