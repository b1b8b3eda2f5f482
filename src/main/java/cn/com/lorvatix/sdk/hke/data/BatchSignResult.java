package cn.com.lorvatix.sdk.hke.data;

import java.util.List;

/**
 * The signatures of a batch, in the order of its messages.
 */
public final class BatchSignResult {
    public final List<String> signatures;

    public BatchSignResult(List<String> signatures) {
        this.signatures = signatures;
    }
}
