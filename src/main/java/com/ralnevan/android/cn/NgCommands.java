package com.ralnevan.android.cn;

/**
 * The commands a community page sends by navigating to an "ngcore:///<name>" URL. Parameters
 * follow in the query ("?url=...") or, for users_picked and open_with_new_view, in the fragment.
 * CNWebViewClient hands every URL starting with NGCOMMAND_PREFIX to handleNgcoreCommand.
 */
public class NgCommands {

    /**
     * Three slashes leave the host empty, so the command name is the whole URI path, for example
     * /logout.
     */
    public static final String NGCOMMAND_PREFIX = "ngcore:///";

    public static final String NGCOMMAND_OUT = NGCOMMAND_PREFIX + "out";
    public static final String NGCOMMAND_OUT_BROWSER = NGCOMMAND_PREFIX + "out_browser";
    public static final String NGCOMMAND_ALLIANCEPAY = NGCOMMAND_PREFIX + "alliancepay";
    public static final String NGCOMMAND_MOBAGEPAY = NGCOMMAND_PREFIX + "mobagepay";
    public static final String NGCOMMAND_CAN_LAUNCH = NGCOMMAND_PREFIX + "can_launch";
    public static final String NGCOMMAND_GAME_LAUNCH = NGCOMMAND_PREFIX + "game_launch";
    public static final String NGCOMMAND_USERS_PICKED = NGCOMMAND_PREFIX + "users_picked";
    public static final String NGCOMMAND_OPEN_WITH_NEW_VIEW = NGCOMMAND_PREFIX + "open_with_new_view";
    /**
     * The command value is switch_account.
     */
    public static final String NGCOMMAND_SWITCHACCOUT = NGCOMMAND_PREFIX + "switch_account";
    public static final String NGCOMMAND_LOGOUT = NGCOMMAND_PREFIX + "logout";
    public static final String NGCOMMAND_LAUNCH_ALIYUNPAY = NGCOMMAND_PREFIX + "launch_aliyunpay";
    public static final String NGCOMMAND_IAB_PURCHASE = NGCOMMAND_PREFIX + "iab_purchase";
    public static final String NGCOMMAND_DATA_UPLOADER = NGCOMMAND_PREFIX + "data_uploader";
    public static final String NGCOMMAND_PUSH_TOAST = NGCOMMAND_PREFIX + "push_toast";
    public static final String NGCOMMAND_INVITE_CHANNEL = NGCOMMAND_PREFIX + "invite_channel";
    public static final String NGCOMMAND_DOWNLOAD_MANAGER = NGCOMMAND_PREFIX + "download_manager";
    public static final String NGCOMMAND_CALL_KEYBOARD = NGCOMMAND_PREFIX + "call_keyboard";
}
