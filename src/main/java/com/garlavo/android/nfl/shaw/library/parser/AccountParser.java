/*
 * Builds network requests for account sign-in, sign-out and forgotten-password calls, and parses
 * each response into its bean through CommonParser. The three static parse overloads differ only
 * in their parameters. Each obtains an HttpDataTask for the given URL, sets network-only cache
 * mode, attaches form parameters where the call has them, and returns the parsed bean. Connection,
 * not-found and parser failures reach the caller as checked exceptions.
 */
package com.garlavo.android.nfl.shaw.library.parser;

import com.garlavo.android.nfl.shaw.library.bean.account.AccountSignin;
import com.garlavo.android.nfl.shaw.library.bean.account.AccountSignout;
import com.garlavo.android.nfl.shaw.library.bean.account.ForgotPassword;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountParser {

    public static AccountSignin parse(String url, String userName, String password, boolean saveToDevice) throws ConnectionException, NotFoundException, ParserException {
        List<NameValuePair> pairsList = new ArrayList<NameValuePair>();
        pairsList.add(new BasicNameValuePair("username", userName));
        pairsList.add(new BasicNameValuePair("password", password));

        // The device parameter is sent only when saveToDevice is true; otherwise it is left out
        // rather than sent as false.
        if (saveToDevice) {
            pairsList.add(new BasicNameValuePair("device","true"));
        }


        HttpDataTask httpDataTask = HttpDataTask.obtain(url);
        httpDataTask.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        httpDataTask.parameters = pairsList;

        AccountSignin accountSignin = CommonParser.parse(httpDataTask, new AccountSignin());
        // The sign-in result keeps the URL it came from; the other two results do not.
        accountSignin.setUrl(url);

        return accountSignin;
    }

    /**
     * Sign-out sends no parameters, only the URL.
     */
    public static AccountSignout parse(String url) throws ConnectionException, NotFoundException, ParserException {
        HttpDataTask httpDataTask = HttpDataTask.obtain(url);
        httpDataTask.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;

        AccountSignout accountSignout = CommonParser.parse(httpDataTask, new AccountSignout());
        return accountSignout;
    }

    /**
     * The email is the only parameter sent.
     */
    public static ForgotPassword parse(String url, String email) throws ConnectionException, NotFoundException, ParserException {
        List<NameValuePair> pairsList = new ArrayList<NameValuePair>();
        pairsList.add(new BasicNameValuePair("email", email));

        HttpDataTask httpDataTask = HttpDataTask.obtain(url);
        httpDataTask.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        httpDataTask.parameters = pairsList;

        ForgotPassword forgotPassword = CommonParser.parse(httpDataTask, new ForgotPassword());
        return forgotPassword;
    }
}
