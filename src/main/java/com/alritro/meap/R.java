package com.alritro.meap;

public final class R {

	/**
	 * @description
	 *   使用代码：R.xxx.yyy
	 */
	public static final class string {
		public static final int ERR_APPTOKEN_REQUEST_OVERRUN = 0x7f080672;
		public static final int ERR_APPTOKEN_UNKNOWN = 0x7f080673;
		public static final int ERR_APPTOKEN_VERIFY = 0x7f080674;
		public static final int ERR_CIPHER_REQUIRED = 0x7f080675;
		public static final int ERR_COMPRESSION_FAILED = 0x7f080676;
		public static final int ERR_DECOMPRESSION_FAILED = 0x7f080677;
		public static final int ERR_DECRYPTION_FAILED = 0x7f080678;
		public static final int ERR_ENCRYPTION_FAILED = 0x7f080679;
		public static final int ERR_FILE_NOT_EXISTS = 0x7f08067a;
		public static final int ERR_FILE_STATUS_EXCPT = 0x7f08067b;
		public static final int ERR_FILE_VERIFY_FAIL = 0x7f08067c;
		public static final int ERR_FORMAT_INCORRECT = 0x7f08067d;
		public static final int ERR_ILLEGAL_CLIENT = 0x7f08067e;
		public static final int ERR_ILLEGAL_RESPONSE = 0x7f08067f;
		public static final int ERR_INTERNAL_NETWORK = 0x7f080680;
		public static final int ERR_INTERNAL_RESPONSE = 0x7f080681;
		public static final int ERR_INTERNAL_SERIALIZATION = 0x7f080682;
		public static final int ERR_INVALID_PARAMETER = 0x7f080683;
		public static final int ERR_INVALID_SIGN = 0x7f080684;
		public static final int ERR_LOGGED_REQUIRED = 0x7f080685;
		public static final int ERR_NO_RESPOND = 0x7f080686;
		public static final int ERR_REG_DEVICE_DUPLICATE = 0x7f080687;
		public static final int ERR_REG_VERIFY_FAIL = 0x7f080688;
		public static final int ERR_REQUEST = 0x7f080689;
		public static final int ERR_REQUEST_ABORTED = 0x7f08068a;
		public static final int ERR_REQUEST_CONTENT = 0x7f08068b;
		public static final int ERR_REQUEST_OVERRUN = 0x7f08068c;
		public static final int ERR_RESPONSE_SIGN = 0x7f08068d;
		public static final int ERR_RESPONSE_TIMEOUT = 0x7f08068e;
		public static final int ERR_SERVICE_DEPRECATED = 0x7f08068f;
		public static final int ERR_SERVICE_DRIVEN = 0x7f080690;
		public static final int ERR_SERVICE_INTERNAL_EXCEPTION = 0x7f080691;
		public static final int ERR_SERVICE_INVOKE_OVERRUN = 0x7f080692;
		public static final int ERR_SERVICE_INVOKE_QTS_OVERRUN = 0x7f080693;
		public static final int ERR_SERVICE_NOT_FOUND = 0x7f080694;
		public static final int ERR_SESSION_REQUEST_OVERRUN = 0x7f080695;
		public static final int ERR_SSL_REQUIRED = 0x7f080696;
		public static final int ERR_UNKONW_CIPHER_ALGORITHM = 0x7f080697;
		public static final int ERR_UNKONW_COMPRESSION_ALGORITHM = 0x7f080698;
		public static final int ERR_UNKONW_HANDLER = 0x7f080699;
		public static final int ERR_UNKOWN_METHOD = 0x7f08069a;
		public static final int ERR_UNKOWN_SIGNER = 0x7f08069b;
		public static final int ERR_UPLOAD_HANDLER = 0x7f08069c;
	}

	/**
	 * @description
	 *   使用代码：R.xxx.yyy
	 */
	public static final class array {
		public static final int fileEndingAudio = 0x7f0a0001;
		public static final int fileEndingExcel = 0x7f0a0002;
		public static final int fileEndingHtml = 0x7f0a0003;
		public static final int fileEndingImage = 0x7f0a0004;
		public static final int fileEndingPdf = 0x7f0a0005;
		public static final int fileEndingPpt = 0x7f0a0006;
		public static final int fileEndingVideo = 0x7f0a0008;
		public static final int fileEndingWord = 0x7f0a0009;
		public static final int fileEndWithApk = 0x7f0a000d;
		public static final int fileEndWithTxt = 0x7f0a000e;
		public static final int fileEndWithZip = 0x7f0a000f;
	}
}
