package app.print;

import java.util.ArrayList;

import app.config.AppConfig;
import app.config.Book;
import app.config.ExtensionMapping;
import app.config.Skin;
import app.config.SkinManifest;
import app.config.Template;
import app.config.TemplateConfig;
import app.config.UploadConfig;

/**
 * Helper APIs for looking up skins from config.
 */
public class SkinLookup {

    /**
     * Iterate through all available skins for a product, and find the skin by
     * skinId.
     * 
     * @param skinId
     *            skinId to search.
     * @param manifest
     *            product manifest.
     * @return Skin found; the first skin if none matches, or null if there
     *         is no skin.
     */
    public static Skin findSkin(String skinId, SkinManifest manifest) {
        if (manifest == null) {
            return null;
        }
        // Falls back to the first skin with a non-null id across all templates. A null skinId
        // becomes "" and so only matches an empty id.
        Skin skinFound = null;
        if (skinId == null) {
            skinId = "";
        }
        if (manifest.getSkinset() != null) {
            // iterate through each skin to find a match.
            int i = 0;
            for (Template t : manifest.getSkinset()) {
                if (t == null || t.getSkins() == null) {
                    continue;
                }
                for (Skin l : t.getSkins()) {
                    if (l == null) {
                        continue;
                    }

                    String id = l.getId();
                    if (id == null) {
                        continue;
                    }

                    // Default skin. Fallback if no match for skinId is found.
                    if (i == 0) {
                        skinFound = l;
                    }
                    i++;
                    // The match is case-insensitive, and the first matching skin wins even if
                    // later templates repeat the id.
                    if (id.equalsIgnoreCase(skinId)) {
                        return l;
                    }
                }
            }
        }

        return skinFound;
    }

    /**
     * Find Default design Id from user configuration.
     * 
     * @param config
     *            user inputs
     * @param manifest
     *            product manifest
     * @return default design id to use
     */
    public static String findDefaultDesignId(AppConfig config,
            SkinManifest manifest) {
        if (config == null) {
            return "";
        }

        // Returns "" only when config is null. A null skinId from the product, or a null id on the
        // first skin, can make the result null.
        String skinId = "";
        // First, check to see if user has selected a skinId
        Book bookSelected = config.getProduct();
        if (bookSelected != null) {
            skinId = bookSelected.getSkinId();
            if (skinId != null) {
                skinId = skinId.trim();
                // A selected id is returned trimmed; a blank one falls back to the manifest.
                if (skinId.length() > 0) {
                    return skinId;
                }
            }
        }

        // Without skins in the manifest, keep the value read so far
        if (manifest == null || manifest.getSkinset() == null
                || manifest.getSkinset().size() <= 0) {
            return skinId;
        }

        // Fall back to the first skin of the first skin set
        Template template = manifest.getSkinset().get(0);
        if (template == null || template.getSkins() == null
                || template.getSkins().size() <= 0) {
            return skinId;
        }

        Skin skin = template.getSkins().get(0);
        if (skin != null) {
            skinId = skin.getId();
        }

        return skinId;
    }

    /**
     * Find the default design of the application.
     * 
     * @param config
     *            user inputs
     * @param manifest
     *            product manifest
     * @return default skin, or null if config or manifest is missing
     */
    public static Skin findDefaultDesign(AppConfig config, SkinManifest manifest) {
        if (config == null || manifest == null) {
            return null;
        }
        String skinId = findDefaultDesignId(config, manifest);
        // findSkin falls back to its first skin with an id, so an unknown or null id still yields
        // a skin whenever one exists.
        return SkinLookup.findSkin(skinId, manifest);
    }

    /**
     * Get input limit for input type defined in app config.
     * 
     * @param inputType
     *            input type to look up
     * @param appConfig
     *            app config holding the options
     * @return input limit, or 0 if none is defined
     */
    public static int getTextInputLimit(String inputType, AppConfig appConfig) {
        if (inputType == null || appConfig == null) {
            return 0;
        }
        int limit = 0;
        TemplateConfig options = appConfig.getOptions();
        if (options != null) {
            ArrayList<ExtensionMapping> list = options.getOptionList();
            if (list != null) {
                for (ExtensionMapping e : list) {
                    if (e == null) {
                        continue;
                    }
                    String id = e.getId();
                    ArrayList<String> filetypes = e.getExts();
                    if (id == null || filetypes == null) {
                        continue;
                    }
                    // A matching entry has the id "textInputLimit" and a first extension equal to
                    // inputType, both compared case-insensitively. The loop does not stop, so the
                    // last parsable match wins; for example, a value of " 40 " gives 40.
                    if (id.equalsIgnoreCase("textInputLimit")) {
                        // Find corresponding input type.
                        if (filetypes.size() > 0) {
                            String inputKey = filetypes.get(0);
                            if (inputKey != null
                                    && inputKey.equalsIgnoreCase(inputType)) {
                                String value = e.getValue();
                                if (value != null) {
                                    value = value.trim();
                                    try {
                                        limit = Integer.parseInt(value);
                                    } catch (NumberFormatException exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return limit;
    }

    public static boolean isPHPServer(AppConfig config) {
        if (config != null) {
            UploadConfig storage = config.getStorage();
            if (storage != null) {
                String uploadUrlLanguange = storage.getUploadUrlLanguage();
                // The check is case-insensitive, so "PHP" and "php" both count.
                if (uploadUrlLanguange != null
                        && uploadUrlLanguange.equalsIgnoreCase("php")) {
                    return true;
                }
            }
        }

        return false;
    }
}
