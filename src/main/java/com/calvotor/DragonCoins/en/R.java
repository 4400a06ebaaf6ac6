package com.calvotor.DragonCoins.en;

public final class R {
    public static final class attr {
        public static final int displayOptions=0x7f010001;
        public static final int placementTag=0x7f010000;
        public static final int textColor=0x7f010002;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int notify_panel_notification_icon_bg=0x7f020001;
        public static final int playhaven=0x7f020002;
        public static final int playhaven_badge=0x7f020003;
        public static final int playhaven_overlay=0x7f020004;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int playhaven_activity=0x7f030001;
        public static final int playhaven_dialog=0x7f030002;
        public static final int playhaven_exit=0x7f030003;
        public static final int playhaven_loadinganim=0x7f030004;
        public static final int playhaven_overlay=0x7f030005;
        public static final int status_bar_ongoing_event_progress_bar=0x7f030006;
    }

    public static final class string {
        public static final int lib_name = 0x7f040000;
        public static final int text_paused_cellular = 0x7f040001;
        public static final int text_paused_cellular_2 = 0x7f040002;
        public static final int text_button_resume_cellular = 0x7f040003;
        public static final int text_button_wifi_settings = 0x7f040004;
        public static final int text_verifying_download = 0x7f040005;
        public static final int text_validation_complete = 0x7f040006;
        public static final int text_validation_failed = 0x7f040007;
        public static final int text_button_pause = 0x7f040008;
        public static final int text_button_resume = 0x7f040009;
        public static final int text_button_cancel = 0x7f04000a;
        public static final int text_button_cancel_verify = 0x7f04000b;
        public static final int playhaven_public_api_server = 0x7f04000c;
        public static final int playhaven_request_open_v3 = 0x7f04000d;
        public static final int playhaven_request_open_v4 = 0x7f04000e;
        public static final int playhaven_request_content = 0x7f04000f;
        public static final int playhaven_request_subcontent = 0x7f040010;
        public static final int playhaven_request_iap_tracking = 0x7f040011;
        public static final int playhaven_request_push = 0x7f040012;
        public static final int notification_download_complete = 0x7f040013;
        public static final int notification_download_failed = 0x7f040014;
        public static final int state_unknown = 0x7f040015;
        public static final int state_idle = 0x7f040016;
        public static final int state_fetching_url = 0x7f040017;
        public static final int state_connecting = 0x7f040018;
        public static final int state_downloading = 0x7f040019;
        public static final int state_completed = 0x7f04001a;
        public static final int state_paused_network_unavailable = 0x7f04001b;
        public static final int state_paused_network_setup_failure = 0x7f04001c;
        public static final int state_paused_by_request = 0x7f04001d;
        public static final int state_paused_wifi_unavailable = 0x7f04001e;
        public static final int state_paused_wifi_disabled = 0x7f04001f;
        public static final int state_paused_roaming = 0x7f040020;
        public static final int state_paused_sdcard_unavailable = 0x7f040021;
        public static final int state_failed_unlicensed = 0x7f040022;
        public static final int state_failed_fetching_url = 0x7f040023;
        public static final int state_failed_sdcard_full = 0x7f040024;
        public static final int state_failed_cancelled = 0x7f040025;
        public static final int state_failed = 0x7f040026;
        public static final int kilobytes_per_second = 0x7f040027;
        public static final int time_remaining = 0x7f040028;
        public static final int time_remaining_notification = 0x7f040029;
        public static final int chartboost_unity_app_id = 0x7f04002a;
        public static final int chartboost_unity_app_signature = 0x7f04002b;
        public static final int chartboost_unity_impressions_use_activities = 0x7f04002c;
        public static final int app_name = 0x7f04002d;
    }
    public static final class style {
        
        public static final int com_playhaven_android_view_LoadingAnimation_layout=0x7f060000;
        public static final int com_playhaven_android_view_LoadingAnimation_indicator=0x7f060001;
        public static final int NotificationText=0x7f060002;
        public static final int NotificationTextShadow=0x7f060003;
        public static final int NotificationTitle=0x7f060004;
        public static final int ButtonBackground=0x7f060005;
        public static final int NotificationTextSecondary=0x7f060006;
    }
    public static final class id {

        public static final int animation=0x7f050003;
        public static final int auto=0x7f050000;
        public static final int none=0x7f050001;
        public static final int overlay=0x7f050002;
        public static final int splashImage=0x7f050004;
        public static final int statusText=0x7f050005;
        public static final int downloaderDashboard=0x7f050006;
        public static final int progressAsFraction=0x7f050007;
        public static final int progressAsPercentage=0x7f050008;
        public static final int progressBar=0x7f050009;
        public static final int progressAverageSpeed=0x7f05000a;
        public static final int progressTimeRemaining=0x7f05000b;
        public static final int pauseButton=0x7f05000c;
        public static final int cancelButton=0x7f05000d;
        public static final int approveCellular=0x7f05000e;
        public static final int buttonRow=0x7f050011;
        public static final int resumeOverCellular=0x7f050012;
        public static final int wifiSettingsButton=0x7f050013;
        public static final int playhaven_activity_view=0x7f050014;
        public static final int playhaven_dialog_view=0x7f050015;
        public static final int com_playhaven_android_view_Exit=0x7f050016;
        public static final int com_playhaven_android_view_Exit_button=0x7f050017;
        public static final int com_playhaven_android_view_LoadingAnimation=0x7f050018;
        public static final int com_playhaven_android_view_Overlay=0x7f050019;
        public static final int notificationLayout=0x7f05001a;
        public static final int appIcon=0x7f05001b;
        public static final int progress_text=0x7f05001c;
        public static final int title=0x7f05001d;
        public static final int time_remaining=0x7f05001e;
        public static final int progress_bar_frame=0x7f05001f;
        public static final int progress_bar=0x7f050020;
        public static final int description=0x7f050021;
        public static final int textPausedParagraph1=0x7f05000f;
        public static final int textPausedParagraph2=0x7f050010;
    }   
    public static final class styleable {
        /** The <code>com.playhaven.android.view.Badge</code> styleable is for <code>&lt;com.playhaven.android.view.Badge&gt;</code> tags.
        */
        public static final int[] com_playhaven_android_view_Badge={
            0x7f010000, 0x7f010002
        };
        /** Attribute to set the badge placement tag.
        */
        public static final int com_playhaven_android_view_Badge_placementTag=0;
        /** Attribute to set the badge text color.
        */
        public static final int com_playhaven_android_view_Badge_textColor=1;

        /** The <code>com.playhaven.android.view.PlayHavenView</code> styleable is for <code>&lt;com.playhaven.android.view.PlayHavenView&gt;</code> tags.
        */
        public static final int[] com_playhaven_android_view_PlayHavenView={
            0x7f010000, 0x7f010001
        };
        /** Attribute to set the displayed content placement tag.
        */
        public static final int com_playhaven_android_view_PlayHavenView_placementTag=0;
        /** Attribute to set the content display format.
        */
        public static final int com_playhaven_android_view_PlayHavenView_displayOptions=1;
    }
}
