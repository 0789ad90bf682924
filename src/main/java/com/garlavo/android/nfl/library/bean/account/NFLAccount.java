/*
 * Concrete account that decides feed-type permission from the subscription code computed without a
 * game. It is created through the nested Builder, which BaseAccount.Builder.build validates and
 * fills before calling newInstance.
 */
package com.garlavo.android.nfl.library.bean.account;

public class NFLAccount extends BaseAccount {

    private static final long serialVersionUID = -8531320037325880530L;

    private NFLAccount(Builder builder) {
        super(builder);
    }


    /**
     * Because computeSubscription gets null here, TEAM always maps to
     * SUBSCRIPTION_SEASON_TEAM_NONE and the free-game code cannot occur, so it falls to
     * CHECK_PERMISSION_NO_ACCESS. For a non-VIP user in CA, SEASON_PLUS and preview are blocked
     * only for feed 1, while SEASON is blocked for feeds 1 and 2; for example, SEASON with feed 2
     * gives the location error and SEASON_PLUS with feed 2 gives success.
     */
    @Override
    public int checkMediaPermission(int feedType, boolean main) {
        if (!checkLocation()) {
            return CHECK_PERMISSION_ERROR_LOCATION;
        }

        if (!mSupportLiveGame) {
            return CHECK_PERMISSION_NO_ACCESS;
        }


        switch (computeSubscription(null)) {
            case SUBSCRIPTION_NONE:
            case SUBSCRIPTION_SEASON_TEAM:
            case SUBSCRIPTION_SEASON_TEAM_NONE:
                return CHECK_PERMISSION_NO_ACCESS;

            case SUBSCRIPTION_SEASON_PLUS:
            case SUBSCRIPTION_PREVIEW:
                if (!mIsVIP
                        && feedType == 1
                        && COUNTRY_CODE_CA.equalsIgnoreCase(mCountry)) {
                    return CHECK_PERMISSION_ERROR_LOCATION;
                }
                return CHECK_PERMISSION_SUCCESS;

            case SUBSCRIPTION_SEASON:
                if (!mIsVIP
                        && (feedType == 1 || feedType == 2)
                        && COUNTRY_CODE_CA.equalsIgnoreCase(mCountry)) {
                    return CHECK_PERMISSION_ERROR_LOCATION;
                }
                return CHECK_PERMISSION_SUCCESS;

            case SUBSCRIPTION_NO_PRODUCT_ACCESS:
                return CHECK_PERMISSION_NO_PRODUCT_ACCESS;
        }

        return CHECK_PERMISSION_NO_ACCESS;
    }

    public static class Builder extends BaseAccount.Builder<NFLAccount> {

        @Override
        protected NFLAccount newInstance() {
            return new NFLAccount(this);
        }
    }

}
