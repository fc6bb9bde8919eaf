package app.geo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the chosen length and area units from app_settings. The stored value is an index into
 * LINEAR_UNITS or SQUARE_UNITS, so reordering those arrays changes what saved choices mean.
 */
public class UnitPreferences {
    /**
     * Tên file quan tâm
     */
    public static final String SETTINGS_FILE = "app_settings";

    /**
     * Tên trường lưu thông tin đơn vị đo chiều dài
     */
    public static final String DEFAULT_LINEAR_UNIT = "default_linear_unit";

    /**
     * Tên trường lưu thông tin đơn vị đo diện tích
     */
    public static final String DEFAULT_SQUARE_UNIT = "default_square_unit";

    /**
     * Danh sách đơn vị đo chiều dài
     */
    public static final Unit[] LINEAR_UNITS = new Unit[]{
            new Unit("m", 1),
            new Unit("km", 1000),
            new Unit("ft", 0.30480000376701355),
            new Unit("yd", 0.9143999814987183),
    };

    /**
     * Danh sách đơn vị đo diện tích
     */
    public static final Unit[] SQUARE_UNITS = new Unit[]{
            new Unit("m²", 1),
            new Unit("ha", 10000),
            new Unit("km²", 1000000),
            new Unit("ft²", 0.09290304034948349),
            new Unit("yd²", 0.8361273407936096),
            new Unit("ac", 4046.8564224),
    };
    /**
     * Must be assigned before getUnit is called; nothing in this class sets it.
     */
    public Context context;


    public static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Lấy thông tin đối tượng Đơn vị đo trong tập tin tùy chọn
     *
     * @return Đối tượng đơn vị đo
     */
    public Unit getUnit(String key) {
        SharedPreferences settings = getSettings(context);

        Unit[] units;
        int index;
        Unit defaultUnit;

        // key must be non-null, since equals is called on it.
        if (key.equals(DEFAULT_LINEAR_UNIT)) {
            units = LINEAR_UNITS;
            index = settings.getInt(key, 0);
            // A stored index out of range, such as 7 for four linear units or any negative value,
            // falls back to entry 0.
            defaultUnit = units[(index >= 0 && index < units.length) ? index : 0];
        } else if (key.equals(DEFAULT_SQUARE_UNIT)) {
            units = SQUARE_UNITS;
            index = settings.getInt(key, 0);
            defaultUnit = units[(index >= 0 && index < units.length) ? index : 0];
        } else {
            // Any other key yields null, so callers must handle that case.
            defaultUnit = null;
        }

        return defaultUnit;
    }
}
