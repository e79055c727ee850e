package com.alritro.uclibrary;

public final class R {
	 public static final class array {
		 public static final int fileEndingAndroid=0x7f0a0000;
		 public static final int fileEndingAudio=0x7f0a0001;
		 public static final int fileEndingExcel=0x7f0a0002;
		 public static final int fileEndingHtml=0x7f0a0003;
		 public static final int fileEndingImage=0x7f0a0004;
		 public static final int fileEndingPdf=0x7f0a0005;
		 public static final int fileEndingPpt=0x7f0a0006;
		 public static final int fileEndingRar=0x7f0a0007;
		 public static final int fileEndingVideo=0x7f0a0008;
		 public static final int fileEndingWord=0x7f0a0009;
		 public static final int fileEndingZip=0x7f0a000a;
		 public static final int fileEndWithApk=0x7f0a000d;
		 public static final int fileEndWithTxt=0x7f0a000e;
		 public static final int fileEndWithZip=0x7f0a000f;
	}
	 
	  public static final class drawable {
		     public static final int sqlcipher_launcher=0x7f020928;
		     public static final int uc_launcher=0x7f0209de;
	    }
	public static final class string {
		public static final int address_list_is_the_newest_version = 0x7f08057e;
		public static final int app_name = 0x7f080014;
		
		public static final int close_stream_failed = 0x7f080594;
		public static final int company_not_exist = 0x7f080595;
		public static final int data_exception = 0x7f080596;
		public static final int data_parse_failed = 0x7f080597;
		public static final int io_exception = 0x7f0805b4;
		public static final int login_state_timeout = 0x7f0808a7;
		public static final int login_user_center_failed = 0x7f0805ba;
		public static final int modify_local_userinfo_failed = 0x7f0805bb;
		public static final int net_work_bad = 0x7f0805bc;
		public static final int network_exception = 0x7f0805bd;
		public static final int parse_failed = 0x7f0805be;
		public static final int password_error = 0x7f0805bf;
		public static final int read_file_failed = 0x7f0805ca;
		public static final int request_server_failed = 0x7f0805cb;
		public static final int response_body_is_null = 0x7f0805cc;
		public static final int server_exception = 0x7f0805cd;
		public static final int setting_pwd_failed = 0x7f0809f7;
		public static final int unnormal_error_code = 0x7f08060c;
		public static final int user_not_exist = 0x7f08060d;
		public static final int wrong_response_code = 0x7f08060e;
		public static final  int insert_into_local_database_exception= 0x7f0805b3;
		public static final  int init_department_information= 0x7f0805af;
		public static final  int leading_in_user_extra_information= 0x7f0805b8;
		public static final  int leading_in_department_information= 0x7f0805b7;
		public static final  int init_user_extra_information= 0x7f0805b1;
		public static final  int insert_department_data_exception= 0x7f0805b2;
		public static final  int leading_in_user_information= 0x7f0805b9;
		public static final  int download_statistic_information= 0x7f0805ac;
		public static final  int init_user__information= 0x7f0805b0;
		public static final  int download_user_file_= 0x7f0805ad;
		public static final  int download_department_file_failed=0x7f0805aa;
		public static final  int download_file_failed=0x7f0805ab;
		public static final  int download_department_file=0x7f0805a9;
		public static final  int username_password_error=0x7f080ad4;
		public static final  int request_code_failed=0x7f0809ba;
		public static final  int company_cannot_find=0x7f08077b;
		public static final  int user_info_cannot_find=0x7f080acd;

		public static final int ERR_REQUEST                  = 0x7f080689;
		public static final int ERR_REQUEST_ABORTED          = 0x7f08068a;
		public static final int ERR_NO_RESPOND               = 0x7f080686;
		public static final int ERR_REQUEST_CONTENT          = 0x7f08068b;
		public static final int ERR_RESPONSE_TIMEOUT         = 0x7f08068e;
		public static final int ERR_UPLOAD_HANDLER           = 0x7f08069c;
		public static final int ERR_CIPHER_REQUIRED          = 0x7f080675;
		public static final int ERR_SERVICE_NOT_FOUND        = 0x7f080694;
		public static final int ERR_SERVICE_DEPRECATED       = 0x7f08068f;
		public static final int ERR_SERVICE_INVOKE_OVERRUN   = 0x7f080692;
		public static final int ERR_REQUEST_OVERRUN          = 0x7f08068c;
		public static final int ERR_SERVICE_INVOKE_QTS_OVERRUN = 0x7f080693;
		public static final int ERR_INTERNAL_NETWORK         = 0x7f080680;
		public static final int ERR_SERVICE_INTERNAL_EXCEPTION= 0x7f080691;
		public static final int ERR_INTERNAL_SERIALIZATION   = 0x7f080682;
		public static final int ERR_INTERNAL_RESPONSE        = 0x7f080681;
		public static final int ERR_DECRYPTION_FAILED        = 0x7f080678;
		public static final int ERR_ENCRYPTION_FAILED        = 0x7f080679;
		public static final int ERR_FORMAT_INCORRECT         = 0x7f08067d;
		public static final int ERR_INVALID_PARAMETER        = 0x7f080683;
		public static final int ERR_ILLEGAL_CLIENT           = 0x7f08067e;
		public static final int ERR_FILE_NOT_EXISTS          = 0x7f08067a;
		public static final int ERR_FILE_STATUS_EXCPT        = 0x7f08067b;  
		public static final int ERR_SERVICE_DRIVEN           = 0x7f080690;
		public static final int ERR_RESPONSE_SIGN            = 0x7f08068d;
		public static final int ERR_REG_VERIFY_FAIL          = 0x7f080688;
		public static final int ERR_APPTOKEN_UNKNOWN         = 0x7f080673;
		public static final int ERR_APPTOKEN_REQUEST_OVERRUN = 0x7f080672;
		public static final int ERR_APPTOKEN_VERIFY          = 0x7f080674;
		public static final int ERR_INVALID_SIGN             = 0x7f080684;
		public static final int ERR_ILLEGAL_RESPONSE         = 0x7f08067f;
		public static final int ERR_DECOMPRESSION_FAILED     = 0x7f080677;
		public static final int ERR_LOGGED_REQUIRED          = 0x7f080685;
		public static final int ERR_UNKOWN_METHOD            = 0x7f08069a;
		public static final int ERR_UNKONW_COMPRESSION_ALGORITHM = 0x7f080698;
		public static final int ERR_UNKONW_CIPHER_ALGORITHM = 0x7f080697;
		public static final int ERR_SESSION_REQUEST_OVERRUN  = 0x7f080695;
		public static final int ERR_UNKOWN_SIGNER            = 0x7f08069b;
		public static final int ERR_UNKONW_HANDLER          = 0x7f080699;
		public static final int ERR_SSL_REQUIRED             = 0x7f080696;
		public static final int ERR_COMPRESSION_FAILED       = 0x7f080676;
		public static final int ERR_REG_DEVICE_DUPLICATE     = 0x7f080687;
		public static final int ERR_FILE_VERIFY_FAIL         = 0x7f08067c;
	 }

	public static final class style {

		public static final int AppBaseTheme = 0x7f0d0017;

		public static final int AppTheme = 0x7f0d0045;
	}

}
