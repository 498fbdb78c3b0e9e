package com.ralnevan.android.cn;

import com.ralnevan.android.WebDialogController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;

import java.util.HashMap;

/**
 * CN and TW web screen controller.
 */
public class CNWebDialogController extends WebDialogController {

    private static final String TAG = "CNWebDialogController";

    public static CNWebDialogController getInstance() throws SDKException {
        WebDialogController controller = WebDialogController.getInstance();
        if (!(controller instanceof CNWebDialogController)) {
            throw new SDKException("CNWebDialogController is not installed.");
        }
        return (CNWebDialogController) controller;
    }

    /**
     * A page command that carries a result (users_picked). Nothing in the SDK waits for these
     * results, so they are only logged.
     *
     * @param commandName the command, e.g. "users_picked"
     * @param paramsMap the values from the command URL's fragment
     */
    public void handleOnNgCommand(String commandName, HashMap<String, String> paramsMap) {
        MLog.d(TAG, "handleOnNgCommand " + commandName + " " + paramsMap);
    }
}
