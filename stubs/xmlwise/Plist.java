/*
 * Stand-in for xmlwise.Plist (the xmlwise plist library, which no registry here serves). Only
 * fromXml is written; it hands the parsing on to com.googlecode.plist:dd-plist and returns what
 * xmlwise returns: dict -> HashMap<String, Object>, array -> ArrayList<Object>, string -> String,
 * integer -> Integer (Long when it does not fit), real -> Double, true/false -> Boolean,
 * date -> Date, data -> byte[].
 */
package xmlwise;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.XMLPropertyListParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Plist
{
    /**
     * Parses a plist document whose root is a dict. Any failure is thrown as an Exception that
     * carries a message.
     */
    public static Map<String, Object> fromXml(String xml) throws Exception
    {
        NSObject root;
        try
        {
            root = XMLPropertyListParser.parse(new StringReader(xml));
        }
        catch (Exception e)
        {
            throw new Exception("Failed to parse plist: " + e, e);
        }
        if (!(root instanceof NSDictionary))
        {
            throw new Exception("Plist root is not a dict");
        }
        return (HashMap<String, Object>) toJava(root);
    }

    private static Object toJava(NSObject object)
    {
        if (object instanceof NSDictionary)
        {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet())
            {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (object instanceof NSArray)
        {
            ArrayList<Object> list = new ArrayList<>();
            for (NSObject item : ((NSArray) object).getArray())
            {
                list.add(toJava(item));
            }
            return list;
        }
        if (object instanceof NSNumber)
        {
            NSNumber number = (NSNumber) object;
            if (number.isBoolean()) return number.boolValue();
            if (number.isReal()) return number.doubleValue();
            long value = number.longValue();
            if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) return (int) value;
            return value;
        }
        if (object instanceof NSString) return ((NSString) object).getContent();
        if (object instanceof NSDate) return ((NSDate) object).getDate();
        if (object instanceof NSData) return ((NSData) object).bytes();
        return object.toJavaObject();
    }
}
