package cn.com.lorvatix.sdk.hke.util;

import java.util.HashMap;

/**
 * SDK-wide settings and names: the message language (0 Chinese, 1 English), the messages of the
 * SDK's own error codes, and the certificate kinds.
 */
public final class Constants {
    public static volatile int language = 0;

    public enum CERT {
        SM2
    }

    public enum KEY_USAGE {
        USAGE_SIGN,
        USAGE_SIGN_AND_ENCRYPT
    }

    public static final HashMap<Integer, String[]> ERROR_MESSAGES = new HashMap<>();

    static {
        message(269156353, "账号为空", "Account is empty");
        message(269156354, "用户标识为空", "User is empty");
        message(269156355, "账户标识为空", "Account identity is empty");
        message(269156356, "账户ID为空", "Account ID is empty");
        message(269156357, "证书序列号为空", "Certificate serial number is empty");
        message(269156361, "待签名信息为空", "Message is empty");
        message(269156362, "PIN码为空", "PIN is empty");
        message(269156363, "设备标识为空", "Device ID is empty");
        message(269156364, "签名对象为空", "Signature is null");
        message(269156365, "应用ID为空", "App ID is empty");
        message(269156366, "应用密钥为空", "App key is empty");
        message(269156367, "包名为空", "Package name is empty");
        message(269156368, "应用签名为空", "APK signature is empty");
        message(269156370, "数据为空", "Data is empty");
        message(269156371, "信封数据为空", "Envelope data is empty");
        message(269156377, "密钥标识为空", "Key alias is empty");
        message(269160449, "请先请求服务端随机数", "Request a server random first");
        message(269160450, "未找到证书", "No certificate found");
        message(269090817, "待签内容为空", "Content to sign is empty");
        message(269090818, "生物识别密钥操作失败", "Biometric key operation failed");
        message(269090819, "密钥别名为空", "Key alias is empty");
    }

    private static void message(int code, String chinese, String english) {
        ERROR_MESSAGES.put(code, new String[]{chinese, english});
    }

    public static int getLanguage() {
        return language;
    }

    public static void setLanguage(int language) {
        Constants.language = language;
    }

    /**
     * The message for code in the current language; an unknown code gets a generic one with it.
     */
    public static String getErrorMessage(int code) {
        String[] messages = ERROR_MESSAGES.get(code);
        if (messages == null) {
            return (language == 0 ? "未知错误: " : "Unknown error: ") + code;
        }
        return messages[language];
    }
}
