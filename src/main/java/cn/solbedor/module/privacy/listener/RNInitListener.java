package cn.solbedor.module.privacy.listener;

/**
 * What a launch activity reports while it starts React Native after consent.
 */
public interface RNInitListener {
  /** Consent is given; runs before React Native starts. */
  void onPreInit(boolean agreed);

  /** true once the React context is up, false when starting fails. */
  void onInit(boolean success);
}
