/*
 * Converts between a ProductSpec and a flat JSON object in both directions. Parsing accepts either
 * an object or an array, and for an array it uses the first element. It reads seven known keys
 * without regard to case and copies each value it finds and can parse into a new ProductSpec, so
 * every other field keeps its default. Serializing writes the same seven keys in lowercase with
 * every value as a string, which the parser can read back. Errors are printed and swallowed rather
 * than thrown.
 */
package app.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.model3.ProductSpec;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {


    /**
     * Never returns null: null, empty or unparseable input yields a ProductSpec with default
     * values.
     */
    public static ProductSpec JSONString2ImpojObj(String jstr) {
        ProductSpec mBeanConfS = new ProductSpec();
        if (jstr == null) {
            return mBeanConfS;
        }
        if (jstr.length() < 1) {
            return mBeanConfS;
        }

        // Keys are matched ignoring case against the lowercase list below; values keep their case.
        JSONObject dbconf = null;
        JSONArray jsonArray;
        try {
            dbconf = new JSONObject(jstr);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // This parse runs even when the object parse succeeded, so for an object string it fails,
        // prints a stack trace and leaves jsonArray null.
        try {
            jsonArray = new JSONArray(jstr);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = null;

        }
        // A successful object parse takes priority; the array is used only when the text was not
        // an object, and an empty array leaves dbconf null.
        if (jsonArray != null && dbconf == null && jsonArray.length() > 0) {
            try {
                dbconf = jsonArray.getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (dbconf != null) {
            HashMap<String, String> jsonData = new HashMap<>();
            ArrayList<String> jsonKeys = new ArrayList<>();//key字段均为小写
            jsonKeys.add("w");
            jsonKeys.add("h");
            jsonKeys.add("r");
            jsonKeys.add("g");
            jsonKeys.add("count");
            jsonKeys.add("name");
            jsonKeys.add("department");

            for (String key : jsonKeys) {
                try {
                    // A missing key makes the helper throw, so that key never enters jsonData and
                    // its field keeps its default.
                    jsonData.put(key, getStringIgnoreCase(dbconf, key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            for (String key : jsonKeys) { //JSON键值对数据转到 ProductSpec
                if (jsonData.containsKey(key)) {
                    String value = jsonData.get(key);
                    if (value == null) {
                        continue;
                    }
                    // Each field parses on its own: for {"W":"2.5","count":"x"} w becomes 2.5,
                    // while count fails to parse, is skipped and keeps its default.
                    try {
                        if (key.equalsIgnoreCase("w")) {
                            mBeanConfS.setW(Float.parseFloat(value));
                        } else if (key.equalsIgnoreCase("h")) {
                            mBeanConfS.setH(Float.parseFloat(value));
                        } else if (key.equalsIgnoreCase("r")) {
                            mBeanConfS.setR(Integer.parseInt(value));
                        } else if (key.equalsIgnoreCase("g")) {
                            mBeanConfS.setG(value);
                        } else if (key.equalsIgnoreCase("count")) {
                            mBeanConfS.setCount(Integer.parseInt(value));
                        } else if (key.equalsIgnoreCase("name")) {
                            mBeanConfS.setName(value);
                        } else if (key.equalsIgnoreCase("department")) {
                            mBeanConfS.setDepartment(value);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            }
        }
        return mBeanConfS;
    }

    /**
     * Returns the value under the first key that equals the given one ignoring case, in the
     * object's key iteration order, and throws JSONException when no key matches.
     */
    private static String getStringIgnoreCase(JSONObject obj, String key) throws JSONException {
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String k = it.next();
            if (k.equalsIgnoreCase(key)) {
                return obj.getString(k);
            }
        }
        throw new JSONException("JSONObject[" + key + "] not found.");
    }

    /**
     * Null input gives an empty string rather than "{}".
     */
    public static String impoj2JSONString(ProductSpec mBeanConfS) {
        if (mBeanConfS == null) {
            return "";
        }
        float w,h;
        String g,department ,name ;
        int r,m ;

        w = mBeanConfS.getW();
        h = mBeanConfS.getH();
        g = mBeanConfS.getG();
        r = mBeanConfS.getR();
        m = mBeanConfS.getCount();
        department = mBeanConfS.getDepartment();
        name = mBeanConfS.getName();

        // Null strings become "" so each key is still written with a value.
        g = (g == null ? "":g);
        department = (department == null ? "":department);
        name = (name == null ? "":name);

        JSONObject jsonObj = new JSONObject();
        try {
            // Numbers are stored as strings, for example w 2.5f becomes "2.5" and r 3 becomes "3",
            // which the parser reads back with parseFloat and parseInt.
            jsonObj.put("w",String.valueOf(w));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObj.put("h",String.valueOf(h));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObj.put("g",g );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObj.put("r",String.valueOf(r));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObj.put("count",String.valueOf(m));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObj.put("department",department);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObj.put("name",name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
