package com.jalrarel.gameky;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ic_launcher1=0x7f020001;
        public static final int umeng_common_gradient_green=0x7f020002;
        public static final int umeng_common_gradient_orange=0x7f020003;
        public static final int umeng_common_gradient_red=0x7f020004;
        public static final int umeng_update_button_cancel_normal=0x7f020005;
        public static final int umeng_update_button_cancel_selector=0x7f020006;
        public static final int umeng_update_button_cancel_tap=0x7f020007;
        public static final int umeng_update_button_ok_normal=0x7f020008;
        public static final int umeng_update_button_ok_selector=0x7f020009;
        public static final int umeng_update_button_ok_tap=0x7f02000a;
        public static final int umeng_update_dialog_bg=0x7f02000b;
        public static final int umeng_update_title_bg=0x7f02000c;
        public static final int umeng_update_wifi_disable=0x7f02000d;
    }
    public static final class id {
        public static final int action_settings=0x7f080012;
        public static final int btnLeft=0x7f080002;
        public static final int btnRight=0x7f080003;
        public static final int inputNumber=0x7f080000;
        public static final int inputText=0x7f080001;
        public static final int umeng_common_app=0x7f080004;
        public static final int umeng_common_appIcon=0x7f080005;
        public static final int umeng_common_description=0x7f08000c;
        public static final int umeng_common_notification=0x7f08000a;
        public static final int umeng_common_notification_controller=0x7f080007;
        public static final int umeng_common_progress_bar=0x7f08000d;
        public static final int umeng_common_progress_text=0x7f080006;
        public static final int umeng_common_rich_notification_cancel=0x7f080009;
        public static final int umeng_common_rich_notification_continue=0x7f080008;
        public static final int umeng_common_title=0x7f08000b;
        public static final int umeng_update_content=0x7f08000f;
        public static final int umeng_update_id_cancel=0x7f080011;
        public static final int umeng_update_id_ok=0x7f080010;
        public static final int umeng_update_wifi_indicator=0x7f08000e;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int umeng_common_download_notification=0x7f030001;
        public static final int umeng_update_dialog=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int UMAppUpdate=0x7f05001f;
        public static final int UMBreak_Network=0x7f050017;
        public static final int UMDialog_InstallAPK=0x7f050022;
        public static final int UMGprsCondition=0x7f05001d;
        public static final int UMNewVersion=0x7f050019;
        public static final int UMNotNow=0x7f050020;
        public static final int UMTargetSize=0x7f05001c;
        public static final int UMToast_IsUpdating=0x7f050021;
        public static final int UMUpdateContent=0x7f05001a;
        public static final int UMUpdateNow=0x7f05001e;
        public static final int UMUpdateSize=0x7f05001b;
        public static final int UMUpdateTitle=0x7f050018;
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int back=0x7f050003;
        public static final int hello_world=0x7f050002;
        public static final int inputTitle=0x7f050005;
        public static final int is_download_the_update=0x7f05000d;
        public static final int ok=0x7f050004;
        public static final int setting_cancel=0x7f05000c;
        public static final int setting_confirm=0x7f05000b;
        public static final int setting_current_versionname=0x7f050009;
        public static final int setting_latest_version=0x7f050008;
        public static final int setting_new_version=0x7f05000a;
        public static final int setting_pd_background=0x7f05000e;
        public static final int umeng_common_action_cancel=0x7f050013;
        public static final int umeng_common_action_continue=0x7f050012;
        public static final int umeng_common_action_info_exist=0x7f05000f;
        public static final int umeng_common_action_pause=0x7f050011;
        public static final int umeng_common_download_failed=0x7f050016;
        public static final int umeng_common_download_notification_prefix=0x7f050014;
        public static final int umeng_common_info_interrupt=0x7f050010;
        public static final int umeng_common_network_break_alert=0x7f050015;
        public static final int update_negative=0x7f050007;
        public static final int update_positive=0x7f050006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
