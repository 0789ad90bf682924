/*
 * Turns a package SKU into a PurchasePackagesInfo for the purchase flow. getPurchaseInfo finds the
 * package in the current account, then fills in its id, a display name with price, a team
 * abbreviation or free flag, and a products string. computePrice builds the price text used in the
 * display name.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.CustomData;
import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.account.NFLPackages;
import com.garlavo.android.nfl.library.bean.purchase.PurchasePackagesInfo;
import com.garlavo.android.nfl.shaw.R;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.StringUtil;

import java.util.Collection;

public class PurchaseHelper {
    public static PurchasePackagesInfo getPurchaseInfo(Context context, String packageSKU) {
        CustomData data = CustomData.getCurrentInstance();
        BaseAccount account = data.getAccount();

        NFLPackages packages = account.getPackages();
        NFLPackages.NFLPackage packageToBuy = null;
        // The SKU is matched ignoring case, and it must match one of the account's packages, since
        // packageToBuy is used below without a null check.
        for (NFLPackages.NFLPackage pack : packages.getPackages()) {
            if (pack != null && pack.getSku().equalsIgnoreCase(packageSKU)) {
                packageToBuy = pack;
                break;
            }
        }

        Bundle bundle = new Bundle();

        PurchasePackagesInfo info = new PurchasePackagesInfo();
        bundle.putSerializable(Extras.key(K.PACKAGEINFO.PACKAGES_INFO), info);
        info.setId(packageToBuy.getId());
        String description = packageToBuy.getName();
        // A blank package name leaves the info's name unset, and a missing price keeps the bare
        // name.
        if (!StringUtil.isBlankSpace(description)) {
            String price = computePrice(packageToBuy);
            if (!StringUtil.isBlankSpace(price)) {
                description = String.format(
                        context.getString(R.string.PURCHASE_SUBSCRIPTION_NAME),
                        description, price);
            }
            info.setPackageName(description);
        }
        if (BaseAccount.isTeamPackage(packageToBuy)) {
            Collection<NFLTeamsManager.NFLTeam> teams = NFLTeamsManager.getInstance().getAllNFLTeams();
            // City and name are trimmed and joined, so " Green Bay " and "Packers" give "Green Bay
            // Packers". This is compared ignoring case with each team's full name, and no match
            // leaves the abbreviation unset.
            final String teamName = packageToBuy.getTeamCity().trim() + ' ' + packageToBuy.getTeamName().trim();
            for (NFLTeamsManager.NFLTeam team : teams) {
                if (team.name.equalsIgnoreCase(teamName)) {
                    info.setTeamAbbr(team.abbr);
                    break;
                }
            }
        } else if (BaseAccount.isFreePackage(packageToBuy)) {
            info.setIsFree(true);
        }

        NFLPackages.NFLPackage.Price price = packageToBuy.getPrice();
        if (price != null) {
            // Name "Season Pass" with amount "49.99" gives "Season Pass;49.99"; the amount is used
            // raw, without the currency symbol.
            info.setProducts(packageToBuy.getName() + ';' + price.getAmount());
        } else {
            info.setProducts(packageToBuy.getName());
        }

        return info;
    }

    /**
     * Returns null when there is no price or its amount is blank, and prefixes the symbol only
     * when it is not blank.
     */
    private static String computePrice(NFLPackages.NFLPackage packageToBuy) {
        NFLPackages.NFLPackage.Price price = packageToBuy.getPrice();
        if (price != null) {
            String value = price.getAmount();
            if (!StringUtil.isBlankSpace(value)) {
                String sign = price.getCurrencySymbol();
                if (!StringUtil.isBlankSpace(sign)) {
                    // The symbol may be an HTML entity, so "&euro;" and "9.99" give "€9.99".
                    value = Html.fromHtml(sign) + value;
                }
                return value;
            }
        }
        return null;
    }
}
