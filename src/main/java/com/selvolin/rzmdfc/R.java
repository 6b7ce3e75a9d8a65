package com.selvolin.rzmdfc;

public final class R
{
	private R() {}

	public static final class mipmap
	{
		public static int ic_launcher = 0x7f0f0000;

		private mipmap() {}
	}

	public static final class string
	{
		public static int app_name = 0x7f120055;

		public static int gcm_defaultSenderId = 0x7f1200c9;
		public static int default_web_client_id = 0x7f1200ba;
		public static int project_id = 0x7f12012b;

		public static int google_app_id = 0x7f1200cd;
		public static int google_api_key = 0x7f1200cc;
		public static int google_storage_bucket = 0x7f1200cf;

		public static int facebook_app_id = 0x7f1200c3;
		public static int facebook_client_token = 0x7f1200c4;
		public static int fb_login_protocol_scheme = 0x7f1200c8;

		public static int adjust_app_key = 0x7f12001c;
		public static int server_client_id = 0x7f12013d;

		public static int applovin_sdk_key = 0x7f120061;
		public static int com_crashlytics_android_build_id = 0x7f12008c;
		public static int google_crash_reporting_api_key = 0x7f1200ce;

		public static int application_id = 0x7f120057;

		private string() {}
	}
}
