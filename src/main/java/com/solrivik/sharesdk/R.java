package com.solrivik.sharesdk;

public final class R {
    public static final class drawable {
        public static final int btn_login_qq = 2130837584;
        public static final int btn_login_quan = 2130837585;
        public static final int btn_login_qzone = 2130837586;
        public static final int btn_login_wechat = 2130837587;
        public static final int btn_login_weibo = 2130837588;
        public static final int ssdk_auth_title_back = 2130837676;
        public static final int ssdk_oks_classic_check_checked = 2130837677;
        public static final int ssdk_oks_classic_check_default = 2130837678;
        public static final int ssdk_oks_classic_platform_cell_back = 2130837679;
        public static final int ssdk_oks_classic_platfrom_cell_back_nor = 2130837691;
        public static final int ssdk_oks_classic_platfrom_cell_back_sel = 2130837692;
        public static final int ssdk_oks_classic_progressbar = 2130837680;
        public static final int ssdk_oks_ptr_ptr = 2130837681;
        public static final int ssdk_title_div = 2130837682;
    }
    public static final class string {
        public static final int ssdk_alipay_client_inavailable = 2131099800;
        public static final int ssdk_baidutieba_client_inavailable = 2131099801;
        public static final int ssdk_facebookmessenger_client_inavailable = 2131099802;
        public static final int ssdk_google_plus_client_inavailable = 2131099803;
        public static final int ssdk_instagram_client_inavailable = 2131099804;
        public static final int ssdk_instapager_email_or_password_incorrect = 2131099805;
        public static final int ssdk_instapager_login_html = 2131099806;
        public static final int ssdk_instapaper_email = 2131099807;
        public static final int ssdk_instapaper_login = 2131099808;
        public static final int ssdk_instapaper_logining = 2131099809;
        public static final int ssdk_instapaper_pwd = 2131099810;
        public static final int ssdk_kakaostory_client_inavailable = 2131099811;
        public static final int ssdk_kakaotalk_client_inavailable = 2131099812;
        public static final int ssdk_laiwang_client_inavailable = 2131099813;
        public static final int ssdk_line_client_inavailable = 2131099814;
        public static final int ssdk_mingdao_share_content = 2131099815;
        public static final int ssdk_oks_cancel = 2131099816;
        public static final int ssdk_oks_confirm = 2131099817;
        public static final int ssdk_oks_contacts = 2131099818;
        public static final int ssdk_oks_multi_share = 2131099819;
        public static final int ssdk_oks_pull_to_refresh = 2131099820;
        public static final int ssdk_oks_refreshing = 2131099821;
        public static final int ssdk_oks_release_to_refresh = 2131099822;
        public static final int ssdk_oks_share = 2131099823;
        public static final int ssdk_oks_share_canceled = 2131099824;
        public static final int ssdk_oks_share_completed = 2131099825;
        public static final int ssdk_oks_share_failed = 2131099826;
        public static final int ssdk_oks_sharing = 2131099827;
        public static final int ssdk_pinterest_client_inavailable = 2131099828;
        public static final int ssdk_qq = 2131099829;
        public static final int ssdk_qq_client_inavailable = 2131099830;
        public static final int ssdk_qzone = 2131099831;
        public static final int ssdk_share_to_mingdao = 2131099832;
        public static final int ssdk_share_to_qq = 2131099833;
        public static final int ssdk_share_to_qzone = 2131099834;
        public static final int ssdk_share_to_qzone_default = 2131099835;
        public static final int ssdk_shortmessage = 2131099836;
        public static final int ssdk_sinaweibo = 2131099837;
        public static final int ssdk_use_login_button = 2131099838;
        public static final int ssdk_website = 2131099839;
        public static final int ssdk_wechat = 2131099840;
        public static final int ssdk_wechat_client_inavailable = 2131099841;
        public static final int ssdk_wechatfavorite = 2131099842;
        public static final int ssdk_wechatmoments = 2131099843;
        public static final int ssdk_weibo_oauth_regiseter = 2131099844;
        public static final int ssdk_weibo_upload_content = 2131099845;
        public static final int ssdk_whatsapp_client_inavailable = 2131099846;
        public static final int ssdk_yixin_client_inavailable = 2131099847;
    }
}
