/*
 * Account variant whose feed-type permission comes from a permission type set from outside through
 * setPermission, not from the subscription code used by NFLAccount. Instances are created only
 * through the nested Builder, which BaseAccount.Builder.build validates and fills before calling
 * newInstance.
 */
package com.garlavo.android.nfl.library.bean.account;

public class AdobeAccount extends BaseAccount {

    private static final long serialVersionUID = 1783691306554232402L;

    public static final int PERMISSION_TYPE_NO_ACCESS = 0;

    public static final int PERMISSION_TYPE_REDZONE_ACCESS = 1;

    /**
     * Has the value 2; checkMediaPermission compares the stored type with ==, so a combined value
     * of 3 matches neither branch and yields no access.
     */
    public static final int PERMISSION_TYPE_NETWORK_ACCESS = 1 << 1;


    /**
     * Returned for feed type 2 under network access; it has the same value, 4, as
     * BaseAccount.CHECK_PERMISSION_NO_PLAYOFF_ACCESS.
     */
    public static final int CHECK_PERMISSION_NO_REDZONE_ACCESS = 4;


    private int mPermissionType = PERMISSION_TYPE_NO_ACCESS;

    /**
     * Private, so the Builder is the only way to get an instance.
     */
    private AdobeAccount(Builder builder) {
        super(builder);
    }

    public void setPermission(int permisstionType) {
        this.mPermissionType = permisstionType;
    }   

    public static class Builder extends BaseAccount.Builder<AdobeAccount> {       

        @Override
        protected AdobeAccount newInstance() {
            return new AdobeAccount(this);
        }

    }

    /**
     * Checks run in a fixed order: location first, then live-game support, then the permission
     * type. For example, network access with feedType 2 gives CHECK_PERMISSION_NO_REDZONE_ACCESS,
     * while any feed type other than 1 or 2, or the default no-access type, falls through to
     * CHECK_PERMISSION_NO_ACCESS.
     */
    @Override
    public int checkMediaPermission(int feedType, boolean main) {
        if (!checkLocation()) {
            return CHECK_PERMISSION_ERROR_LOCATION;
        }
        
        if (!mSupportLiveGame) {
            return CHECK_PERMISSION_NO_ACCESS;
        }        

        // feed types 1 and 2 are the ones granted by the MVPD permission
        if (mPermissionType == PERMISSION_TYPE_REDZONE_ACCESS) {
            switch (feedType) {
                case 1:
                case 2:
                    return CHECK_PERMISSION_SUCCESS;
            }
        } else if (mPermissionType == PERMISSION_TYPE_NETWORK_ACCESS) {
            switch (feedType) {
                case 1:
                    return CHECK_PERMISSION_SUCCESS;

                case 2:
                    return CHECK_PERMISSION_NO_REDZONE_ACCESS;
            }
        }

        return CHECK_PERMISSION_NO_ACCESS;
    }
}
