/*
 * Shaw-specific account that turns its preview window, no-access flag and stored SKU string into
 * permission and coach decisions. computeSubscription ranks the account into a code (1 preview, 6
 * no product access, 9 SHAWGO_RZ, 8 SHAWGO, 0 otherwise), and both checkMediaPermission overloads
 * and getCoachType switch on that code. generateSubscription builds the SKU string that web
 * sign-in stores on the account.
 */
package com.garlavo.android.nfl.shaw.library.bean.account;

import com.garlavo.android.nfl.library.bean.account.BaseAccount;
import com.garlavo.android.nfl.library.bean.game.Game;

public class ShawAccount extends BaseAccount {
    private static final long serialVersionUID = -8531320037325880530L;
    private static final String MSO_SHAWGO = "shawgo";

    public static final String SKU_SHAWGO = "SHAWGO";
    public static final String SKU_SHAWGO_RZ = "SHAWGO_RZ";

    protected static final int SUBSCRIPTION_SHAWGO = 8;
    protected static final int SUBSCRIPTION_SHAWGO_RZ = 9;

    /**
     * Case-insensitive: ("ShawGo", true) gives SHAWGO_RZ, ("shawgo", false) gives SHAWGO, and any
     * other provider, null included, gives null, which sign-in treats as no access.
     */
    public static String generateSubscription(String mso, boolean redzone) {
        if (MSO_SHAWGO.equalsIgnoreCase(mso)) return redzone ? SKU_SHAWGO_RZ : SKU_SHAWGO;
        return null;
    }

    private ShawAccount(Builder builder) {
        super(builder);
    }

    @Override
    public int checkMediaPermission(Game game, boolean live, boolean blackout) {
        int subscription;
        int state = 1;
        if (!checkLocation()) {
            state = 2;
        } else if (live && mSupportLiveGame) {
            subscription = computeSubscription(game);
            switch (subscription) {
                case 1:
                case SUBSCRIPTION_SHAWGO:
                case SUBSCRIPTION_SHAWGO_RZ:
                    state = 0;
                    break;
                case 6:
                    state = 3;
                    break;
                default:
            }
        }

        return state;
    }

    @Override
    public int checkMediaPermission(int type, boolean live) {
        int subscription;
        int state = 1;
        if (!checkLocation()) {
            state = 2;
        } else if (type != 1 && (!live || mSupportLiveGame)) {
            subscription = computeSubscription(null);
            switch (subscription) {
                case 1:
                case SUBSCRIPTION_SHAWGO_RZ:
                    state = 0;
                    break;
                case 6:
                    state = 3;
                    break;
                default:
            }
        }

        return state;
    }

    @Override
    public boolean canInfinitePreview() {
        return true;
    }

    @Override
    public boolean canShowMessage(int type) {
        return false;
    }

    @Override
    public int getCoachType(Game game) {
        int type;
        switch (computeSubscription(game)) {
            case 1:
            case SUBSCRIPTION_SHAWGO:
            case SUBSCRIPTION_SHAWGO_RZ:
                type = 0;
                break;
            default:
                type = 1;
        }
        return type;
    }

    @Override
    protected int computeSubscription(Game game) {
        return (mPreviewEndTime - System.currentTimeMillis()) >= 1000 ? 1 :
                mIsNoProductAccess ? 6 :
                        SKU_SHAWGO_RZ.equalsIgnoreCase(mSubscription) ? SUBSCRIPTION_SHAWGO_RZ :
                                SKU_SHAWGO.equalsIgnoreCase(mSubscription) ? SUBSCRIPTION_SHAWGO :
                                        0;

    }

    public static class Builder extends BaseAccount.Builder<ShawAccount> {

        @Override
        protected ShawAccount newInstance() {
            return new ShawAccount(this);
        }

    }

}
