/*
 * Maps entity rarity and resource types to UI image names, drawable and color ids, star counts,
 * localized text and analytics labels, and loads drawables by name or from the asset folder. Every
 * method is static and keeps no state between calls. The rarity lookups share one if-chain shape
 * that picks a value per tier and falls back to a default. getResourceDrawable builds on
 * getResourceId, and getLocalizedProductProductionRate builds on
 * getLocalizedProduceTimeForProduct.
 */
package com.meldelix.zooville.entity.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.meldelix.mobile.localization.ZMLocalization;
import com.meldelix.mobileville.enums.CurrencyType;
import com.meldelix.mobileville.enums.EntityRarityType;
import com.meldelix.mobileville.enums.EntitySubAnimalType;
import com.meldelix.mobileville.enums.ResourceType;
import com.meldelix.mobileville.proto.ProtoProduct;

import java.io.IOException;

import org.andengine.R;

public class ZooVilleEntityUtil {
    private final static String TAG = ZooVilleEntityUtil.class.getSimpleName();
    /**
     * Highest rarity tier, public for callers; getUpgradedRarityTypeByOneRank caps at EPIC
     * directly rather than through this field.
     */
    public final static EntityRarityType MAX_ENTITY_RARITY = EntityRarityType.EPIC;

    /**
     * Star counts returned by getStarCountForRarityType, one per tier from 0 for UNSPECIFIED up to
     * 4 for EPIC; they are bytes widened to int on return.
     */
    private final static byte UNSPECIFIED_STARS = 0;
    private final static byte COMMON_STARS = 1;
    private final static byte UNCOMMON_STARS = 2;
    private final static byte RARE_STARS = 3;
    private final static byte EPIC_STARS = 4;
    
    /**
     * Any value not matched, including UNSPECIFIED and null, keeps the unspecified badge name. The
     * file names run one tier behind the enum: UNCOMMON uses "rare", RARE uses "veryrare" and EPIC
     * uses "champion".
     */
    public static String getRarityBadgeImageNameForRarityType(EntityRarityType rarityType) {
        String imageName = "ui_badge_rarity_unspecified";
        
        if (rarityType == EntityRarityType.COMMON) {
            imageName = "ui_badge_rarity_common";
        } else if (rarityType == EntityRarityType.UNCOMMON) {
            imageName = "ui_badge_rarity_rare";
        } else if (rarityType == EntityRarityType.RARE) {
            imageName = "ui_badge_rarity_veryrare";
        } else if (rarityType == EntityRarityType.EPIC) {
            imageName = "ui_badge_rarity_champion";
        }
        
        return imageName;
    }
    
    /**
     * Same mapping as the badge names but for the small star images, with the same one-tier shift
     * and the same unspecified fallback.
     */
    public static String getImageNameForRarityType(EntityRarityType rarityType) {
        String imageName = "ui_rarity_unspecified_small";
        
        if (rarityType == EntityRarityType.COMMON) {
            imageName = "ui_rarity_common_small";
        } else if (rarityType == EntityRarityType.UNCOMMON) {
            imageName = "ui_rarity_rare_small";
        } else if (rarityType == EntityRarityType.RARE) {
            imageName = "ui_rarity_veryrare_small";
        } else if (rarityType == EntityRarityType.EPIC) {
            imageName = "ui_rarity_champion_small";
        }
        
        return imageName;
    }
    
    /**
     * Resource-id counterpart of the badge name lookup, but any unmatched rarity, including
     * UNSPECIFIED, gets the common badge id, the same as COMMON.
     */
    public static int getRarityBadgeResourceIdForRarityType(EntityRarityType rarityType) {
        int resourceId = R.drawable.ui_badge_rarity_common;
        
        if (rarityType == EntityRarityType.COMMON) {
            resourceId = R.drawable.ui_badge_rarity_common;
        } else if (rarityType == EntityRarityType.UNCOMMON) {
            resourceId = R.drawable.ui_badge_rarity_rare;
        } else if (rarityType == EntityRarityType.RARE) {
            resourceId = R.drawable.ui_badge_rarity_veryrare;
        } else if (rarityType == EntityRarityType.EPIC) {
            resourceId = R.drawable.ui_badge_rarity_champion;
        }
        
        return resourceId;
    }
    
    /**
     * Large birth-certificate star artwork per rarity; as with the badge ids, an unmatched rarity
     * gets the common artwork.
     */
    public static int getRarityBigStarsResourceIdForRarityType(EntityRarityType rarityType) {
        int resourceId = R.drawable.birthcertificate_ui_rarity_common;
        
        if (rarityType == EntityRarityType.COMMON) {
            resourceId = R.drawable.birthcertificate_ui_rarity_common;
        } else if (rarityType == EntityRarityType.UNCOMMON) {
            resourceId = R.drawable.birthcertificate_ui_rarity_rare;
        } else if (rarityType == EntityRarityType.RARE) {
            resourceId = R.drawable.birthcertificate_ui_rarity_veryrare;
        } else if (rarityType == EntityRarityType.EPIC) {
            resourceId = R.drawable.birthcertificate_ui_rarity_champion;
        }
        
        return resourceId;
    }
    
    /**
     * Unlike the badge and big-star ids, this falls back to a separate unspecified image, matching
     * getImageNameForRarityType.
     */
    public static int getRaritySmallStarsResourceIdForRarityType(EntityRarityType rarityType) {
        int resourceId = R.drawable.ui_rarity_unspecified_small;
        
        if (rarityType == EntityRarityType.COMMON) {
            resourceId = R.drawable.ui_rarity_common_small;
        } else if (rarityType == EntityRarityType.UNCOMMON) {
            resourceId = R.drawable.ui_rarity_rare_small;
        } else if (rarityType == EntityRarityType.RARE) {
            resourceId = R.drawable.ui_rarity_veryrare_small;
        } else if (rarityType == EntityRarityType.EPIC) {
            resourceId = R.drawable.ui_rarity_champion_small;
        }
        
        return resourceId;
    }
    
    /**
     * Example: RARE gives 3, EPIC gives 4, and UNSPECIFIED or null gives 0.
     */
    public static int getStarCountForRarityType(EntityRarityType rarityType) {
        int starCount = UNSPECIFIED_STARS;
        
        if (rarityType == EntityRarityType.COMMON) {
            starCount = COMMON_STARS;
        } else if (rarityType == EntityRarityType.UNCOMMON) {
            starCount = UNCOMMON_STARS;
        } else if (rarityType == EntityRarityType.RARE) {
            starCount = RARE_STARS;
        } else if (rarityType == EntityRarityType.EPIC) {
            starCount = EPIC_STARS;
        }
        
        return starCount;
    }

    /**
     * Color names follow the enum names directly, without the one-tier shift used by the image
     * names.
     */
    public static int getColorResourceIdForRarityType(EntityRarityType rarityType) {
        int resourceId = R.color.text_rarity_unspecified;
        
        if (rarityType == EntityRarityType.COMMON) {
            resourceId = R.color.text_rarity_common;
        } else if (rarityType == EntityRarityType.UNCOMMON) {
            resourceId = R.color.text_rarity_uncommon;
        } else if (rarityType == EntityRarityType.RARE) {
            resourceId = R.color.text_rarity_rare;
        } else if (rarityType == EntityRarityType.EPIC) {
            resourceId = R.color.text_rarity_epic;
        }
        
        return resourceId;
    }

    /**
     * Returns -1 for a type with no cost icon, so callers must check the id before using it.
     */
    public static int getResourceForResourceType(ResourceType resourceType) {
        int resourceId = -1;
        
        if (resourceType == ResourceType.GOLD) {
            resourceId = R.drawable.uitoolkit_ui_cost_igc;
        } else if (resourceType == ResourceType.HEART) {
            resourceId = R.drawable.uitoolkit_ui_cost_potion;
        } else if (resourceType == ResourceType.CASH) {
            resourceId = R.drawable.uitoolkit_ui_cost_pc;
        }    

        return resourceId;
    }
    
    /**
     * Builds a drawable name from an optional path prefix plus the image name cut at its first
     * ".png". Returns -1 if the name or resources is null, while Resources.getIdentifier itself
     * returns 0 when no drawable has that name.
     */
    public static int getResourceId(String path, String imageName, Resources resources) {
        int resId = -1;

        if (imageName != null && resources != null) {
            StringBuilder iconNameBuffer = new StringBuilder();

            if (path != null) {
                iconNameBuffer.append(path);
            }

            // Everything from the first ".png" on is dropped, so "ui_icon.png" and "ui_icon" both
            // resolve to "ui_icon".
            final int i = imageName.indexOf(".png");

            if (i >= 0) {
                iconNameBuffer.append(imageName.substring(0, i));
            } else {
                iconNameBuffer.append(imageName);
            }

            // The package is a fixed string here, not taken from the resources object.
            resId = resources.getIdentifier(iconNameBuffer.toString(), "drawable", "com.meldelix.dreamzoo");
        }
        
        return resId;
    }
    
    /**
     * The resId > 0 test rejects both getResourceId's -1 for null input and getIdentifier's 0 for
     * an unknown name, so the result is null in those cases.
     */
    public static Drawable getResourceDrawable(String path, String imageName, Resources resources) {
        Drawable d = null;
        int resId = getResourceId(path, imageName, resources);
        
        if (resId > 0) {
            d =  resources.getDrawable(resId);
        }
        
        return d;
    }

    /**
     * Uses the rarity's own key as the string id in the "Main" table; both arguments are
     * dereferenced, so neither may be null.
     */
    public static String getLocalizedRarityString(EntityRarityType rarity, ZMLocalization localizationManager) {
        return localizationManager.translate("Main", rarity.getKey());
    }
    
    /**
     * Moves to the next ordinal, clamped to EPIC's ordinal, so EPIC maps to itself; UNSPECIFIED is
     * returned unchanged and never promoted.
     */
    public static EntityRarityType getUpgradedRarityTypeByOneRank(EntityRarityType rarity) {
        EntityRarityType retRarity = rarity;
        
        if (retRarity != EntityRarityType.UNSPECIFIED) {
            int newOrdinal = rarity.ordinal() + 1;
            newOrdinal = Math.min(newOrdinal, EntityRarityType.EPIC.ordinal());
            retRarity = EntityRarityType.getEntityRarityTypeOrdinal(newOrdinal);
        }
        
        return retRarity;
    }

    /**
     * Shows whole hours when the duration exceeds three hours and whole minutes otherwise,
     * rounding up in both cases. Example: 12000 s is 3.33 h and shows 4 hours; exactly 10800 s is
     * 3.0 h, which is not above 3, and shows 180 minutes; 90 s shows 2 minutes. A null product
     * yields "".
     */
    public static String getLocalizedProduceTimeForProduct(ProtoProduct product, ZMLocalization localizer) {
        String ret = "";
        
        if (product != null) {
            // Floating-point division keeps the fractions, so ceil can round a partial minute or
            // hour up.
            final int productionSeconds = (int)product.getProduceDuration();
            final double minutes = productionSeconds / 60.0d;
            final double hours = minutes / 60.0d;
            
            if (hours > 3) {
                ret = (int)Math.ceil(hours) + " " + localizer.translate("Main", "TimeIntervalAbbrevHour");
            } else {
                ret = (int)Math.ceil(minutes) + " " + localizer.translate("Main", "TimeIntervalAbbrevMinute");
            }
        }
        
        return ret;
    }
    
    public static String getLocalizedProductProductionRate(ProtoProduct product, ZMLocalization localizer) {
        String ret = "";
        
        if (product != null) {
            // Fills the "ExpeditionAnimalProduce" template with the gold reward under "produce"
            // and the formatted duration under "harvest".
            ret = localizer.translate("Main", "ExpeditionAnimalProduce", "produce", product.getGoldReward(), "harvest", getLocalizedProduceTimeForProduct(product, localizer));
        }
        
        return ret;
    }
    
    /**
     * Reads from the APK assets, not from compiled resources. For example, a subtype key "Panda"
     * with headshot true opens "gfx/animals/headshotsSilhouettes/panda_headshot.png". Returns
     * null, and logs, when the asset cannot be opened.
     */
    public static Drawable getDrawableForAnimalSubtype(EntitySubAnimalType subType, Context context, boolean headshot) {
        StringBuilder imagePathBuffer = new StringBuilder();
        imagePathBuffer.append("gfx/animals/headshotsSilhouettes/");
        //TODO: fix this to not use toLowerCase
        imagePathBuffer.append(subType.getKey().toLowerCase());
        
        if (headshot) {
            imagePathBuffer.append("_headshot.png");
        } else {
            imagePathBuffer.append("_silhouette.png");
        }
        
        AssetManager am = context.getAssets();
        
        Drawable animalDrawable = null;
        
        try {
            // A null source name is accepted, and a stream that does not decode as an image gives
            // a null drawable rather than an exception.
            animalDrawable = Drawable.createFromStream(am.open(imagePathBuffer.toString()), null); 
        } catch (IOException e) {
            Log.d(TAG, "Unable to load bitmap", e);
        }
        
        return animalDrawable;
    }
    
    /**
     * Analytics label for a rarity, shifted one tier like the image names (UNCOMMON is "rare",
     * EPIC is "champion"); UNSPECIFIED has no case and returns null.
     */
    public static String getRarityTypeAsStatsString(EntityRarityType entityRarityType) {
        switch(entityRarityType) {
            case COMMON:
                return "common";
            case UNCOMMON:
                return "rare";
            case RARE:
                return "very_rare";
            case EPIC:
                return "champion";
        }
        return null;
    }

    /**
     * HEART maps to the love currency and CASH to cash; GOLD and any other type fall to gold.
     */
    public static CurrencyType getCurrencyTypeForResourceType(ResourceType resourceType) {
        switch (resourceType) {
            case HEART:
                return CurrencyType.CURRENCY_TYPE_LOVE;
            case CASH:
                return CurrencyType.CURRENCY_TYPE_CASH;
            default:
                return CurrencyType.CURRENCY_TYPE_GOLD;
        }
    }
}
