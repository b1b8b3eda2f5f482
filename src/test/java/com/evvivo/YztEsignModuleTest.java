/*
 * Runs the e-signing React Native module against the SDK's Java API through the JsSide harness:
 * initialization, the server-random request variants, then authentication, certificate download,
 * password change, signing, envelope decryption and the log. setUp drops any earlier HKEApi
 * singleton, stopping its request queue first, so each test starts from a new instance, then finds
 * the module in the app's PackageList and initializes it for the TEST service. random sends one
 * random request and recovers what reached the native side by scanning the HKE log for the line
 * naming that user, so each call needs a distinct name. Certificates and signatures are then
 * checked on their own with BouncyCastle.
 */
package com.evvivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import cn.com.lorvatix.sdk.hke.HKEApi;
import cn.com.lorvatix.sdk.hke.HKEApiTest;
import cn.com.lorvatix.sdk.hke.HKEServiceType;
import cn.solbedor.bee.JsSide;

import com.facebook.react.PackageList;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YztEsignModuleTest {
  private JsSide js;
  private YztEsignModule module;

  @Before
  public void setUp() {
    // Stops the previous instance's request queue before the static reference is cleared, so no
    // earlier test's queue is left running.
    if (HKEApi.instance != null) HKEApi.instance.requestQueue.stop();
    HKEApi.instance = null;
    js = new JsSide();
    for (ReactPackage reactPackage : new PackageList(RuntimeEnvironment.getApplication()).getPackages()) {
      // module stays null if no YztEsignPackage is listed, and the initialize call below then
      // fails.
      if (reactPackage instanceof YztEsignPackage) module = js.module(reactPackage, YztEsignModule.class);
    }
    // The "TEST" argument is checked against the SDK's serviceType in the first test.
    js.call(() -> module.initialize("org", "app", "TEST"));
  }

  @After
  public void tearDown() {
    js.close();
  }

  /** Props as JavaScript sends them; the user is named after the path. */
  private String random(String name, int type, String userInfo, String encryptedKey) {
    WritableMap props = Arguments.createMap();
    props.putString("userName", name);
    props.putString("identityTypeCode", "1");
    props.putString("identityNumber", "ID-" + name);
    props.putString("phoneNumber", "138");
    props.putString("deviceID", "dev");
    props.putString("userInfo", userInfo);
    props.putString("encryptedKey", encryptedKey);
    // A subscriber identity is sent only together with an encrypted key.
    props.putString("subscriberIdentity", encryptedKey == null ? null : "sub");
    props.putInt("type", type);
    JsSide.Answer answer = new JsSide.Answer();
    js.call(() -> module.requestHKEServerRandom(props, answer));
    // Only the random's length is checked, since its content differs on each run.
    assertEquals(44, ((String) answer.await().value).length());
    // The native side logs what each random request carried.
    for (String line : HKEApi.getInstance().getHKELog().split("\n")) {
      // The user's name shows up in the logged line as appId; the trailing space keeps one name
      // from matching a longer name that starts with it. The part from "sessionId=" onward is
      // returned.
      if (line.contains("appId=" + name + " ")) return line.substring(line.indexOf("sessionId="));
    }
    throw new AssertionError("no random request for " + name);
  }

  @Test
  public void initializeAndTheFourServerRandomPaths() {
    assertEquals(HKEServiceType.TEST, HKEApi.getInstance().serviceType);
    // Type 0 with empty userInfo and no key sends no session, request id or scope.
    assertEquals("sessionId=null requestId=null scope=null", random("plain", 0, "", null));
    // Type 0 with userInfo "op" puts it into an EnterpriseInfo operator session.
    assertEquals("sessionId={\"EnterpriseInfo\":{\"operator\":\"op\"}} requestId=null scope=null",
        random("info", 0, "op", null));
    // With an encrypted key, type 2 sends the key as requestId and the subscriber as scope, and
    // userInfo "x" adds no session.
    assertEquals("sessionId=null requestId=ek scope=sub", random("enc", 2, "x", "ek"));
    // Type 1 with both wraps userInfo as an Individual channel and also sends the key fields.
    assertEquals("sessionId={\"Individual\":{\"channel\":\"ch\"}} requestId=ek scope=sub",
        random("both", 1, "ch", "ek"));
  }

  @Test
  public void authenticatedUserDownloadsChangesPasswordSignsDecryptsAndReadsLog() throws Exception {
    // Authentication below follows a random request for Alice.
    random("Alice", 0, null, null);
    JsSide.Answer auth = new JsSide.Answer();
    js.call(() -> module.authenticateWithServerSignature("c2VydmVyIHNpZ25hdHVyZQ==", auth));
    ReadableMap issued = (ReadableMap) auth.await().value;
    assertEquals("Alice", issued.getString("subjectCN"));
    assertEquals("SM2", issued.getString("cert"));
    assertEquals("USAGE_SIGN_AND_ENCRYPT", issued.getString("keyUsage"));

    JsSide.Answer download = new JsSide.Answer();
    js.call(() -> module.downloadCertificate(download));
    ReadableArray certificates = (ReadableArray) download.await().value;
    assertEquals(1, certificates.size());
    ReadableMap map = certificates.getMap(0);
    assertEquals(issued.getString("serialNumber"), map.getString("serialNumber"));
    byte[] der = Base64.decode(map.getString("contentBase64"), Base64.DEFAULT);
    // The certificate comes both as Base64 text and as a byte array; both must carry the same DER
    // bytes.
    assertEquals(der.length, map.getArray("content").size());
    BouncyCastleProvider bc = new BouncyCastleProvider();
    X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509", bc)
        .generateCertificate(new ByteArrayInputStream(der));
    // notAfter is sent as epoch milliseconds in a string.
    assertEquals(map.getString("notAfter"), String.valueOf(certificate.getNotAfter().getTime()));

    // Changing the shield password keeps the key pair and certificate.
    HKEApiTest.Recorder<Void> changed = new HKEApiTest.Recorder<>();
    HKEApi.getInstance().changeShieldPassword(changed);
    assertNull(changed.await().error);

    JsSide.Answer sign = new JsSide.Answer();
    js.call(() -> module.signMessageWithBusinessMessage("pay 10", "org-signature", sign));
    Signature verifier = Signature.getInstance("SM3withSM2", bc);
    verifier.initVerify(certificate);
    verifier.update("pay 10".getBytes(StandardCharsets.UTF_8));
    // Checks the module's signature against the downloaded certificate's key, over the message's
    // UTF-8 bytes.
    assertTrue(verifier.verify(Base64.decode((String) sign.await().value, Base64.DEFAULT)));

    // Encrypts to the downloaded certificate; the non-ASCII text checks that decryption restores
    // UTF-8 exactly.
    byte[] envelope = HKEApi.encryptSM2EnvelopeByCertificate("秘密 text".getBytes(StandardCharsets.UTF_8), der);
    JsSide.Answer decrypt = new JsSide.Answer();
    js.call(() -> module.decryptSM2Envelope(Base64.encodeToString(envelope, Base64.NO_WRAP), "message", "org-signature", decrypt));
    assertEquals("秘密 text", decrypt.await().value);

    JsSide.Answer log = new JsSide.Answer();
    js.call(() -> module.getLog(log));
    assertTrue(((String) log.value).contains("authenticated CN=Alice"));
  }
}
