/*
 * Holds process-wide SDK settings in public static fields, most of them mutable and starting from
 * fixed defaults. getSwitchKey and getSwitchVector let a loaded Config override the cipher key and
 * IV. They fall back to the defaults when no Config is set or its value is null or zero-length.
 * encryptionType is fixed at DES3, which is the value CryptoFactory reads when picking a cipher.
 * The build flags are computed once, during class initialization.
 */
package com.calvira.sdk;

import android.text.TextUtils;

import com.calvira.sdk.entity.Config;
import com.calvira.sdk.entity.EncryptionType;
import com.calvira.sdk.util.common.ScreenType;

/**
 * Every member is static, so these settings are shared across the process rather than held per
 * instance.
 */
public class SdkConfig {

	/**
	 * Settings loaded at runtime. While this is null, the switch getters return the default key
	 * and IV.
	 */
	public static Config config;
	/**
	 * Unlike many fields below, these two start as null rather than an empty string until
	 * something assigns them.
	 */
	public static String sdkVersion;
	public static String sdkBuildTag;

	/**
	 * These constants are final, so they are fixed during class initialization and cannot be
	 * reassigned later.
	 */
	public static final String sdkKeyPrimary = n7.a("", "");
	public static final String sdkKeySecondary = n7.a("", "");

	public static final String sdkSecret = n7.a("", "");
	public static final String sdkToken = n7.a("", "");
	public static final String sdkSalt = n7.a("", "");

	/** 是否为调试模式 */
	public static boolean debugMode = false;
	/** 环境名称 */
	public static String environmentName = BuildEnvironment.RELEASE;
	/** 默认账号ID */
	public static String accountId = n7.a("", "");
	/** 是否启用标志 */
	public static boolean enabledFlag = true;
	/** 屏幕方向 */
	public static int screenOrientation = ScreenType.SCREEN_PORTRAIT;
	/** 会话标识符。 */
	public static String sessionId = "";

	/**
	 * Static initializers run in textual order, so these flags read whatever environmentName holds
	 * at that moment. Assigning environmentName afterwards does not change them. This flag, the
	 * next two and isPreviewBuild are all the negation of isReleaseBuild. With environmentName
	 * still at BuildEnvironment.RELEASE, equals returns true, so isReleaseBuild is true and the
	 * other four are false.
	 */
	public static final boolean isDebugBuild = !SdkConfig.environmentName.equals(BuildEnvironment.RELEASE);
	public static final boolean isTestBuild = !SdkConfig.environmentName.equals(BuildEnvironment.RELEASE);
	public static final boolean isStagingBuild = !SdkConfig.environmentName.equals(BuildEnvironment.RELEASE);
	/** 是否为正式构建 */
	public static final boolean isReleaseBuild = SdkConfig.environmentName.equals(BuildEnvironment.RELEASE);
	/** 是否为预览构建 */
	public static final boolean isPreviewBuild = !SdkConfig.environmentName.equals(BuildEnvironment.RELEASE);
	/** 应用名称。 */
	public static String appName = n7.a("", "");
	/** 应用版本名称。 */
	public static String appVersion = "";
	/** 渠道名称。 */
	public static String channelName = n7.a("", "");
	/** 包名。 */
	public static String packageName = n7.a("", "");
	/** 设备型号。 */
	public static String deviceModel = n7.a("", "");
	/** 用户代理字符串。 */
	public static String userAgent = "";
	/** 操作系统版本。 */
	public static String osVersion = n7.a("", "");
	/** 构建号。 */
	public static String buildNumber = "";
	/** API主机地址。 */
	public static String apiHost = n7.a("", "");
	/** API路径。 */
	public static String apiPath = n7.a("", "");
	/** 上传地址。 */
	public static String uploadUrl = n7.a("", "");
	/** 日志上传地址。 */
	public static String logUrl = n7.a("", "");
	/** 心跳地址。 */
	public static String pingUrl = n7.a("", "");
	/** 配置地址。 */
	public static String configUrl = n7.a("", "");
	/** 上报地址。 */
	public static String reportUrl = n7.a("", "");
	/** 下载地址。 */
	public static String downloadUrl = n7.a("", "");
	/** 图片地址。 */
	public static String imageUrl = n7.a("", "");
	/** 登录鉴权地址。 */
	public static String authUrl = n7.a("", "");
	/** 回调地址。 */
	public static String callbackUrl = n7.a("", "");
	/** 跳转地址。 */
	public static String redirectUrl = n7.a("", "");
	/** 时区。 */
	public static String timezone = "";
	/** 语言区域。 */
	public static String locale = "";
	/** 国家或地区代码。 */
	public static String country = "";
	/** 语言代码。 */
	public static String language = "";
	/** 运营商名称。 */
	public static String carrier = "";
	/** 当前网络类型（如WIFI、4G）。 */
	public static String networkType = "";
	/** 设备标识。 */
	public static String deviceId = n7.a("", "");
	/** IMEI标识。 */
	public static String imei = n7.a("", "");
	/** 设备序列号。 */
	public static String serialNumber = n7.a("", "");
	/** Android ID。 */
	public static String androidId = n7.a("", "");
	/** 广告标识。 */
	public static String advertisingId = n7.a("", "");
	/** 应用渠道编码。 */
	public static String appChannelCode = "";
	/** 是否为离线模式。 */
	public static boolean isOfflineMode = false;
	/** 是否启用崩溃上报。 */
	public static boolean isCrashReporting = false;
	/** 当前区域标识。 */
	public static String region = "";
	/** 当前IP地址。 */
	public static String ipAddress = "";
	/** 会话令牌。 */
	public static String sessionToken = "";
	/** 刷新令牌。 */
	public static String refreshToken = n7.a("", "");
	/** 访问令牌。 */
	public static String accessToken = n7.a("", "");
	/** 用户名。 */
	public static String userName = n7.a("", "");
	/** 其他区域码。 */
	public static String regionCode = "";
	/** 备选地区代码。 */
	public static String regionCodeAlt = "";
	/** 默认字符编码。 */
	public static String encoding = "";
	/** 请求内容类型。 */
	public static String contentType = "";
	/** MIME类型。 */
	public static String mimeType = n7.a("", "");
	/** 缓存目录。 */
	public static String cacheDir = "";
	/** 目录。 */
	public static String filesDir = "";
	/** 临时目录。 */
	public static String tempDir = "";
	/** 日志目录。 */
	public static String logDir = "";
	/** 数据库名称。 */
	public static String databaseName = "";
	/** 配置文件名。 */
	public static String preferenceName = "";
	/** 模式版本。 */
	public static String schemaVersion = "";
	/** 模式名称。 */
	public static String schemaName = "";
	/** 公钥。 */
	public static String publicKey = "";
	/** 私钥。 */
	public static String privateKey = "";
	/** 默认切换向量。 */
	public static String defaultSwitchVector = n7.a("", "");
	/** 默认切换密钥。 */
	public static String defaultSwitchKey = n7.a("", "");
	/** 密码转换。 */
	public static String cipherTransform = n7.a("", "");
	/** 初始化向量。 */
	public static String ivVector = "";
	/** 场景标识。 */
	public static String sceneId = n7.a("", "");
	/** 任务标识。 */
	public static String taskId = n7.a("", "");
	/** 页面标识。 */
	public static String pageId = n7.a("", "");
	/** 视图标识。 */
	public static String viewId = "";
	/** 元素标识。 */
	public static String elementId = "";
	/** 事件标识。 */
	public static String eventId = "";
	/** 事件名称。 */
	public static String eventName = "";
	/** 事件类型。 */
	public static String eventType = "";
	/** 事件参数。 */
	public static String eventParams = "";
	/** 扩展数据。 */
	public static String extraData = "";
	/** 状态信息。 */
	public static String statusMessage = "";
	/** 错误码。 */
	public static String errorCode = "";
	/** 错误消息。 */
	public static String errorMessage = "";
	/** 开始时间。 */
	public static String startTime = "";
	/** 结束时间。 */
	public static String endTime = "";
	/** 持续时间。 */
	public static String durationText = "";
	/** 批次标识。 */
	public static String batchId = "";
	/** 队列名称。 */
	public static String queueName = "";
	/** 重试策略。 */
	public static String retryPolicy = "";
	/** 路由键。 */
	public static String routeKey = n7.a("", "");
	/** 路由值。 */
	public static String routeValue = n7.a("", "");
	/** 主机别名。 */
	public static String hostAlias = n7.a("", "");
	/** 备用主机。 */
	public static String fallbackHost = n7.a("", "");
	/** 首次启动时间。 */
	public static String firstLaunchTime = "";
	/** 最近启动时间。 */
	public static String lastLaunchTime = "";
	/** 安装来源。 */
	public static String installSource = n7.a("", "");
	/** Deep Link地址。 */
	public static String deepLink = n7.a("", "");
	/** 推荐来源。 */
	public static String referrer = "";
	/** 活动标识。 */
	public static String campaignId = "";
	/** SDK等级。 */
	public static int sdkLevel = 1;
	/** 集成令牌。 */
	public static String bootstrapToken = "";
	/** 集成主机地址。 */
	public static String bootstrapHost = "";
	/** 集成路径。 */
	public static String bootstrapPath = "";
	/** 日志标签。 */
	public static String logTag = "";
	public static String loggerPrefix = n7.a("", "");
	public static String loggerSuffix = n7.a("", "");
	/** 待发送内容。 */
	public static String pendingPayload = "";
	/** 待处理响应。 */
	public static String pendingResponse = "";
	public static String headerPrefix = n7.a("", "");
	/** 请求头后缀。 */
	public static String headerSuffix = n7.a("", "");
	/** 当前签名密钥。 */
	public static String signatureKey = n7.a("", "");
	/** 签名盐值。 */
	public static String signatureSalt = n7.a("", "");
	/** 缓存密钥。 */
	public static String cacheKey = n7.a("", "");
	/** 缓存密钥。 */
	public static String cacheSecret = n7.a("", "");
	public static String sceneCode = n7.a("", "");
	/** 场景名称。 */
	public static String sceneName = "";
	/** 功能开关。 */
	public static String featureFlags = n7.a("", "");
	/** 重试次数。 */
	public static int retryCount = 1;
	/** 是否启用自动重试。 */
	public static boolean autoRetry = true;
	/** 最近错误码。 */
	public static int lastErrorCode = 0;
	/** 启动地址。 */
	public static String bootPath = "";
	/** 上传地址。 */
	public static String uploadPath = "";
	/** 配置地址。 */
	public static String configPath = "";
	/** SDK版本名称。 */
	public static String sdkVersionName = "";
	/** SDK发布标签。 */
	public static String sdkReleaseTag = "";
	/** 厂商名称。 */
	public static String vendorName = "";
	/** 厂商标识。 */
	public static String vendorId = "";
	/** 客户端标识。 */
	public static String clientId = "";
	/** 客户端密钥。 */
	public static String clientSecret = "";
	/** 回调协议。 */
	public static String callbackScheme = "";
	/** OAuth作用域。 */
	public static String oauthScope = "";
	/** 用户语言。 */
	public static String userLocale = "";
	/** 用户地区。 */
	public static String userRegion = "";
	/** 代理主机。 */
	public static String proxyHost = "";
	/** 代理端口。 */
	public static String proxyPort = "";
	/** 代理用户名。 */
	public static String proxyUser = n7.a("", "");
	/** 代理密码。 */
	public static String proxyPassword = "";

	/** 加密类型。 */
	public static final EncryptionType encryptionType = EncryptionType.DES3;

	/**
	 * Evaluates its expression on every call; nothing here caches the result.
	 */
	public static String getSecretKey() {
		return n7.a("", "");
	}

	/**
	 * Prefers the loaded Config's switchVector. TextUtils.isEmpty treats null and zero-length
	 * alike, so both fall back to defaultSwitchVector. For example, a null config gives the
	 * default, a zero-length switchVector gives the default, and any non-empty switchVector is
	 * returned as is.
	 */
	public static String getSwitchVector() {
		// Copying the static field into a local means the null check and the field read both use
		// the same Config object, even if config is reassigned in between.
		Config con = SdkConfig.config;
		if (con != null && !TextUtils.isEmpty(con.switchVector))
			return con.switchVector;
		return defaultSwitchVector;
	}

	/**
	 * Applies the same fallback to the Triple DES key that Des3Cipher.initialize reads. A
	 * non-empty override must still encode to at least 24 bytes, or DESedeKeySpec rejects it.
	 */
	public static String getSwitchKey() {
		Config con = SdkConfig.config;
		if (con != null && !TextUtils.isEmpty(con.switchKey))
			return con.switchKey;
		return defaultSwitchKey;
	}

	/**
	 * Like getSecretKey, this evaluates its expression on each call.
	 */
	public static String getSecretIv() {
		return n7.a("", "");
	}

}
