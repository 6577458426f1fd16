/*
 * Holds the data for one ad: text fields, URLs, package details and the decoded bitmaps used to
 * draw it, all null until set through the plain accessors. isValid reads adType to decide which of
 * these must be present before the ad counts as displayable.
 */
package cn.ralrinor.adbanner;

import android.graphics.Bitmap;

/**
 * 广告信息模型
 * 
 */
public class AdInfo
{
    private String title = null;

    private String description = null;

    /**
     * Checked only for type "1" ads; isValid ignores it for every other type.
     */
    private String text = null;

    private String extraText = null;

    private String imageUrl = null;

    private String appName = null;

    private String packageName = null;

    private String bgUrl = null;

    private String fileName = null;

    /**
     * Read by isValid to choose the required fields. It is compared as an exact string, so a value
     * with spaces or leading zeros matches no case.
     */
    private String adType = null;

    private String targetUrl = null;

    /**
     * Required, together with non-empty text, when adType is "1".
     */
    private Bitmap iconBitmap = null;
    
    private Bitmap leftBitmap = null;

    /**
     * The only field isValid requires when adType is "2".
     */
    private Bitmap imageBitmap = null;
    
    private Bitmap rightBitmap = null;

    private Bitmap bgBitmap = null;

    

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getExtraText()
    {
        return extraText;
    }

    public void setExtraText(String extraText)
    {
        this.extraText = extraText;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String getBgUrl()
    {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl)
    {
        this.bgUrl = bgUrl;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getAdType()
    {
        return adType;
    }

    public void setAdType(String adType)
    {
        this.adType = adType;
    }
    
    public String getTargetUrl()
    {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl)
    {
        this.targetUrl = targetUrl;
    }

    public Bitmap getIconBitmap()
    {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap)
    {
        this.iconBitmap = iconBitmap;
    }

    
    public Bitmap getLeftBitmap()
    {
        return leftBitmap;
    }

    public void setLeftBitmap(Bitmap leftBitmap)
    {
        this.leftBitmap = leftBitmap;
    }

    public Bitmap getImageBitmap()
    {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap)
    {
        this.imageBitmap = imageBitmap;
    }

    public Bitmap getRightBitmap()
    {
        return rightBitmap;
    }

    public void setRightBitmap(Bitmap rightBitmap)
    {
        this.rightBitmap = rightBitmap;
    }

    public Bitmap getBgBitmap()
    {
        return bgBitmap;
    }

    public void setBgBitmap(Bitmap bgBitmap)
    {
        this.bgBitmap = bgBitmap;
    }
    
    /**
     * 验证广告数据有效性
     * 
     * @return
     */
    public boolean isValid()
    {
        // Starts false, so every path that does not assign true reports invalid: a null or empty
        // adType, an unknown type, or missing required data. Example: adType "1" with text "Hi"
        // but no iconBitmap gives false; adType "3" gives true even if every other field is null.
        boolean isSuccess = false;
        if ((adType == null) || (adType.length() == 0))
        {
            isSuccess = false;
        } else if ("1".equals(adType))
        {
            boolean validText = true;
            // An empty text counts as missing, the same as null.
            if (text == null || text.length() == 0 || iconBitmap == null)
            {
                validText = false;
            }
            isSuccess = validText;
        } else if ("2".equals(adType))
        {
            boolean validImage = true;
            if (imageBitmap == null)
            {
                validImage = false;
            }
            isSuccess = validImage;
        }else if ("3".equals(adType))
        {
            // Type "3" is accepted with no field checks at all.
            isSuccess = true;
        }else
        {
            // Any other non-empty value, such as "4" or "01", is rejected.
            isSuccess = false;
        }
        return isSuccess;
    }
}
