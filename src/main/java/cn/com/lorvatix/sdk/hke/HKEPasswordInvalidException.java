package cn.com.lorvatix.sdk.hke;

/**
 * Wrong password: native codes 8000 to 15999, whose remainder by 8000 is the retries left.
 */
public class HKEPasswordInvalidException extends HKEException {
    public int leftPasswordRetryTime;

    public HKEPasswordInvalidException(String message) {
        super(8000, message);
    }

    public void setLeftPasswordRetryTime(int leftPasswordRetryTime) {
        this.leftPasswordRetryTime = leftPasswordRetryTime;
    }
}
