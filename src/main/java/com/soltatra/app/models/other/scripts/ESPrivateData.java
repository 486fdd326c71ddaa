/*
 * Holds fixed app configuration as static constants: an update token, a flag for the update
 * prompt, per-service identifier values kept as char arrays, and a map from image names to bundled
 * file names. The map is filled once by the static initializer when the class is first loaded, and
 * callers read it by looking up an image name.
 */
package com.soltatra.app.models.other.scripts;

import java.util.HashMap;

/**
 * Final class with only static members, so it is used through the class name and never subclassed.
 */
public final class ESPrivateData {
  public static final String appUpdateToken = "";

  /**
   * Compile-time constant; code that tests it is fixed when compiled.
   */
  public static final boolean disableUpdatePrompt = false;
  
  /**
   * Each service value is held as a char array rather than a String, and every array here is
   * empty.
   */
  public static final char ESTwitterConsumerKey[] = {};
  public static final char ESTwitterConsumerSecret[] = {};
  public static final char ESBitlyLogin[] = {};
  public static final char ESBitlyApiKey[] = {};
  public static final char ESTwitpicApiKey[] = {};
  public static final char ESAndroidMarketPublicKey[] = {};
  public static final char ESShazamAppId[] = {};
  public static final char ESShazamEncryptionKey[] = {};
  public static final char ESShazamEncryptionToken[] = {};
  public static final char ESFacebookAppId[] = {};
  public static final char ESComscoreAppId[] = {};
  public static final char ESComscoreAppSecret[] = {};
  public static final char ESMDialogApplicationKey[] = {};
  public static final char ESMDialogSubDomainName[] = {};
  public static final char ESFoursquareClientId[] = {};
  public static final char ESMetaioAdhocSignatureForAndroid[] = {};
  public static final char ESMetaioCommercialSignatureForAndroid[] = {};
  public static final char ESMetaioAdhocSignatureForIos[] = {};
  public static final char ESMetaioCommercialSignatureForIos[] = {};
  public static final char ESMDialogApiKey[] = {};
  /**
   * Shared static map that every caller reads; it is fully populated before any code can use the
   * class, because static initializers run on first access.
   */
  public static final HashMap<String, String> ImageNameToFileNameMap =
                          new HashMap<String, String>();

  static {
    // Lookups match the full image name including its extension, so "next.jpg" resolves to
    // "mf_492_8243.jpg" but "next.png" finds nothing.
    ImageNameToFileNameMap.put("browse_categories_mailbag_favorite_btn.png", "mf_492_8191.png");

    ImageNameToFileNameMap.put("browse_categories_mailbag_share_btn.png", "mf_492_8192.png");

    ImageNameToFileNameMap.put("browse_categories_mailbag_watchnow_btn.png", "mf_492_8193.png");

    ImageNameToFileNameMap.put("", "mf_492_8354.png");

    ImageNameToFileNameMap.put("cbssports_a.png", "mf_492_8355.png");

    ImageNameToFileNameMap.put("closeoverlay.png", "mf_492_8197.png");

    ImageNameToFileNameMap.put("", "mf_492_8356.png");

    ImageNameToFileNameMap.put("cnetscanshop_a.png", "mf_492_8357.png");

    ImageNameToFileNameMap.put("", "");

    ImageNameToFileNameMap.put("disclosure.png", "mf_492_8203.png");

    ImageNameToFileNameMap.put("disclosure_i.png", "mf_492_8204.png");

    ImageNameToFileNameMap.put("disclosure_i_small.png", "mf_492_8205.png");

    ImageNameToFileNameMap.put("favorite_button_overlay.png", "mf_492_8213.png");

    ImageNameToFileNameMap.put("next.jpg", "mf_492_8243.jpg");

    ImageNameToFileNameMap.put("", "mf_492_8358.png");

    ImageNameToFileNameMap.put("share_button_overlay.png", "mf_492_8249.png");

    ImageNameToFileNameMap.put("tvcom_a.png", "mf_492_8359.png");

  }
};
