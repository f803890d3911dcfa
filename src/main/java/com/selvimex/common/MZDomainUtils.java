/*
 * Treats a record as a JSON object and addresses its values with dotted keys whose steps may carry
 * array indexes, such as "a.b[2].c". steps splits a key, read walks it, and write walks it while
 * creating missing objects and arrays, padding arrays with copies of the template's first item.
 * The public getters and setters are thin wrappers over read and write. An instance holds one
 * parsed record (domJSON): the formula parser reads its identifiers from it, and
 * addNewItemWithValue and deleteItem replace it after writing the record back to the host
 * activity's domObjJSonString. Static helpers look up metadata attributes by name and display
 * names by locale id.
 */
package com.selvimex.common;

import android.content.Context;

import com.selvimex.androidutils.EvalListener;
import com.selvimex.domain.form.Intl;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;
import com.selvimex.uimodel.MZMetaSection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes values of a record's JSON by the fields' map-model keys ("a.b[2].c"),
 * evaluates the show/hide formulas of the metadata against the record, and adds and deletes the
 * items of its arrays. It also holds the helpers that read the metadata attribute lists.
 *
 * A formula is a condition over record keys: comparisons (==, !=, <, <=, >, >=) between keys and
 * literals ('text', "text", numbers, true, false, null), joined with &&, || and !, with
 * parentheses. A bare key is true when its value is non-blank and not "N"/"false".
 */
public class MZDomainUtils {

    /**
     * The record text the instance was built from, kept as given; domJSON is its parsed form.
     */
    private final String domObjJSonString;
    /**
     * The parsed record that formula identifiers and the instance getters read;
     * addNewItemWithValue and deleteItem replace it, so later formulas on this instance see their
     * change.
     */
    private transient JSONObject domJSON;

    private MZDomainUtils(String domObjJSonString) {
        this.domObjJSonString = domObjJSonString;
        try {
            // A null or unparsable text gives an empty object, so the instance getters return null
            // instead of failing.
            domJSON = domObjJSonString != null ? new JSONObject(domObjJSonString) : new JSONObject();
        } catch (JSONException e) {
            domJSON = new JSONObject();
        }
    }

    /**
     * Each call parses anew and instances share nothing, so a change made to one instance's
     * domJSON isn't seen by another.
     */
    public static MZDomainUtils getInstance(String domObjJSonString) {
        return new MZDomainUtils(domObjJSonString);
    }

    /**
     * Linear scan returning the first attribute whose name matches exactly (case-sensitive); a
     * null name or list gives null.
     */
    public static MZMetaAttrs getAttrFromList(String name, List<MZMetaAttrs> attrs) {
        if (name == null || attrs == null) {
            return null;
        }
        for (MZMetaAttrs attr : attrs) {
            if (attr != null && name.equals(attr.getName())) {
                return attr;
            }
        }
        return null;
    }

    /**
     * Null both when the attribute is missing and when its value is null; callers can't tell these
     * apart.
     */
    public static String getValueFrmAttrs(String name, List<MZMetaAttrs> attrs) {
        MZMetaAttrs attr = getAttrFromList(name, attrs);
        return attr != null ? attr.getValue() : null;
    }

    public static String getFormulaFrmAttrs(String name, List<MZMetaAttrs> attrs) {
        MZMetaAttrs attr = getAttrFromList(name, attrs);
        return attr != null ? attr.getFormula() : null;
    }

    /** Attribute values by name; empty (never null) for a missing list. */
    public static HashMap<String, String> getAttrMap(List<MZMetaAttrs> attrs) {
        // On duplicate names the later attribute's value wins, because put overwrites.
        HashMap<String, String> map = new HashMap<>();
        if (attrs != null) {
            for (MZMetaAttrs attr : attrs) {
                if (attr != null && attr.getName() != null) {
                    map.put(attr.getName(), attr.getValue());
                }
            }
        }
        return map;
    }

    /** Attributes by name; empty (never null) for a missing list. */
    public static Map<String, MZMetaAttrs> getAttrMapFromList(List<MZMetaAttrs> attrs) {
        // As in getAttrMap, a later attribute with the same name replaces an earlier one.
        Map<String, MZMetaAttrs> map = new HashMap<>();
        if (attrs != null) {
            for (MZMetaAttrs attr : attrs) {
                if (attr != null && attr.getName() != null) {
                    map.put(attr.getName(), attr);
                }
            }
        }
        return map;
    }

    public static String getValueFromAttrMap(Map<String, MZMetaAttrs> attrMap, String name) {
        // A missing name and a name mapped to null both give null.
        if (attrMap == null || !attrMap.containsKey(name) || attrMap.get(name) == null) {
            return null;
        }
        return attrMap.get(name).getValue();
    }

    /**
     * The display name for the given locale id; without one, the first non-null name; "" for no
     * names.
     */
    public static String getDispValue(List<Intl> intlList, int localeId) {
        if (intlList == null) {
            return "";
        }
        for (Intl intl : intlList) {
            // First pass wants an exact locale id and skips entries lacking a locale or name.
            // Example: names (1, "Door") and (2, "Porte") give "Porte" for localeId 2; localeId 3
            // falls through to the second pass and gives "Door".
            if (intl != null && intl.getLocale() != null && intl.getLocale().getId() == localeId && intl.getName() != null) {
                return intl.getName().trim();
            }
        }
        for (Intl intl : intlList) {
            if (intl != null && intl.getName() != null) {
                return intl.getName().trim();
            }
        }
        return "";
    }

    /** The key of a field in the error map: "parts[2].serial" gives "parts_2_serial". */
    public static String getUpdatedErrorMapKey(String mapModalKey) {
        if (mapModalKey == null) {
            return null;
        }
        // Order matters: "]" is dropped first, so "parts[2].serial" becomes "parts[2.serial", then
        // "parts_2.serial", then "parts_2_serial"; "a[1][3]" gives "a_1_3".
        return mapModalKey.replace("]", "").replace("[", "_").replace(".", "_");
    }

    /**
     * The attributes of each field of the section (field groups included) that has an "alias"
     * attribute, by that alias.
     */
    public static HashMap<String, HashMap<String, String>> loadSectionAliasMap(MZMetaSection section) {
        HashMap<String, HashMap<String, String>> aliasMap = new HashMap<>();
        if (section != null) {
            addAliases(section.getFields(), aliasMap);
        }
        return aliasMap;
    }

    /**
     * Depth-first over fields and their nested field lists; a later field with the same alias
     * replaces the earlier one, and nested fields are visited after their parent, so they override
     * it.
     */
    private static void addAliases(MZMetaField[] fields, HashMap<String, HashMap<String, String>> aliasMap) {
        if (fields == null) {
            return;
        }
        for (MZMetaField field : fields) {
            if (field == null) {
                continue;
            }
            // A field without an alias isn't stored, but its children are still searched.
            String alias = getValueFrmAttrs("alias", field.getAttrs());
            if (alias != null) {
                aliasMap.put(alias, getAttrMap(field.getAttrs()));
            }
            addAliases(field.getFieldList(), aliasMap);
        }
    }

    /**
     * Parses the given text on every call, independent of this instance's record; a missing key,
     * JSON null and unparsable text all give null.
     */
    public static String getValueForKey(String key, String json) {
        return toValueString(read(parse(json), key));
    }

    /** The object at the key as JSON text, or null when there is none. */
    public static String getJSONObjValueForKey(String key, String json) {
        Object value = read(parse(json), key);
        return value instanceof JSONObject ? value.toString() : null;
    }

    /**
     * The array comes from a fresh parse of json, so changing it doesn't change the text.
     */
    public JSONArray getJSArrayValueForKey(String key, String json) {
        Object value = read(parse(json), key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /** The value at the key as text (objects and arrays as JSON), or null when missing. */
    public String getValue(String key) {
        // Strings come back as they are and other scalars through String.valueOf; JSON null gives
        // null, like a missing key.
        return toValueString(read(domJSON, key));
    }

    public JSONObject getJSONValue(String key) {
        // Returns the object inside domJSON itself, so edits to it change this instance's record
        // but not the host's text.
        Object value = read(domJSON, key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public JSONArray getJSArrayValue(String key) {
        Object value = read(domJSON, key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * The value at the key of the given object as plain Java values: objects become
     * LinkedHashMaps, arrays ArrayLists.
     */
    public Object getAttribute(JSONObject json, String key) {
        // JSON null anywhere in the value becomes Java null, and a missing key gives null.
        return toJava(read(json, key));
    }

    /**
     * Writes the value at the key of dom, creating the missing objects and arrays on the way
     * (array items start as a copy of the template's first item), and returns dom. A value
     * whose current or template value is a number, boolean, object or array is stored as one.
     */
    public JSONObject setValueAndRetUpdateJSON(String key, String value, JSONObject dom, JSONObject template) throws JSONException {
        // Starts as the raw text; the branches below replace it with a typed value when the
        // existing or template value shows the field's type.
        Object typed = value;
        Object current = read(dom, key);
        // The template decides the type only when the record lacks a value or holds JSON null
        // there.
        if (current == null || current == JSONObject.NULL) {
            current = read(template, key);
        }
        if (value != null && current instanceof Number) {
            try {
                // A dot picks Double, otherwise Long: "12" gives 12L and "12.5" gives 12.5, while
                // "1e3" has no dot, fails Long parsing and is stored as text.
                typed = value.contains(".") ? Double.valueOf(value) : (Object) Long.valueOf(value);
            } catch (NumberFormatException e) {
                typed = value;
            }
        } else if (value != null && current instanceof Boolean
                && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) {
            // Only an exact true or false, in any case, becomes a Boolean; other text such as "Y"
            // is stored as text.
            typed = Boolean.valueOf(value);
        } else if (value != null && (current instanceof JSONObject || current instanceof JSONArray)) {
            try {
                // The text is parsed so that an object or array field receives JSON rather than
                // its quoted text; when parsing fails the text is kept.
                typed = new JSONTokener(value).nextValue();
            } catch (JSONException e) {
                typed = value;
            }
        }
        // A null value is written as JSON null, so the key stays present in the record.
        return write(key, typed == null ? JSONObject.NULL : typed, dom, template);
    }

    public JSONObject setJsonObjValueAndRetUpdateJSON(String key, JSONObject value, JSONObject dom, JSONObject template) throws JSONException {
        // Null becomes JSON null, keeping the key present.
        return write(key, value == null ? JSONObject.NULL : value, dom, template);
    }

    public JSONObject setValueAndRetUpdateJSONArray(String key, String arrayJson, JSONObject dom) throws JSONException {
        // Without a template, array padding items are empty objects.
        return setValueAndRetUpdateJSONArray(key, arrayJson, dom, null);
    }

    public JSONObject setValueAndRetUpdateJSONArray(String key, String arrayJson, JSONObject dom, JSONObject template) throws JSONException {
        // arrayJson must be array text, otherwise the JSONArray constructor throws JSONException
        // to the caller.
        return write(key, new JSONArray(arrayJson), dom, template);
    }

    /**
     * Appends an item to the array at key (a copy of the template's item, else an empty object)
     * and stores the record in the host's domObjJSonString. With incIdKey, the new item's value
     * there is one more than the largest among the items.
     */
    public void addNewItem(String key, Context context, String incIdKey) {
        // Passes no map key, so only incIdKey, when given, is filled in the new item.
        addNewItemWithValue(key, context, incIdKey, null, null);
    }

    /** addNewItem, and the new item's mapKey (relative to the item) set to value. */
    public void addNewItemWithValue(String key, Context context, String incIdKey, String mapKey, String value) {
        if (key == null) {
            return;
        }
        try {
            // The context must be the dynamic screen activity, because the record text and
            // template are read from and written back to its fields.
            MZBaseDyActivity host = (MZBaseDyActivity) context;
            JSONObject dom = parse(host.domObjJSonString);
            // A missing key or a non-array value starts a fresh array, which replaces whatever was
            // there when written back.
            JSONArray items = read(dom, key) instanceof JSONArray ? (JSONArray) read(dom, key) : new JSONArray();
            // The new item is a copy of the template's first item at this key, so every new row
            // starts with the template's default fields.
            JSONObject item = templateItem(host.templateJSONObject, key);
            if (incIdKey != null && !incIdKey.isEmpty()) {
                // Starts at zero, so an empty array or one without numeric ids gives the new item
                // 1. Example: ids 3, "7" and "x" give max 7 and new id 8; missing ids read as
                // "null" and decimals such as 3.0 fail Long parsing and are skipped.
                long max = 0;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject other = items.optJSONObject(i);
                    if (other != null) {
                        try {
                            max = Math.max(max, Long.parseLong(String.valueOf(read(other, incIdKey))));
                        } catch (NumberFormatException e) {
                            // not numbered
                        }
                    }
                }
                // incIdKey is relative to the item and may itself be a nested key; the id is
                // stored as a Long.
                write(incIdKey, max + 1, item, null);
            }
            if (mapKey != null) {
                // mapKey is relative to the new item, not to the record.
                write(mapKey, value == null ? JSONObject.NULL : value, item, null);
            }
            items.put(item);
            // Writing the array back through write creates any missing parents of key in the
            // record.
            write(key, items, dom, host.templateJSONObject);
            // The host keeps the record only as text, so the change persists through this
            // assignment; domJSON is updated as well so later formulas on this instance see the
            // new item.
            host.domObjJSonString = dom.toString();
            domJSON = dom;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Removes the item at index from the array at key and stores the record in the host. */
    public void deleteItem(String key, Context context, int index) {
        if (key == null) {
            return;
        }
        try {
            MZBaseDyActivity host = (MZBaseDyActivity) context;
            // Reads the host's current text rather than domJSON, so changes the host made after
            // this instance was created are kept.
            JSONObject dom = parse(host.domObjJSonString);
            Object items = read(dom, key);
            // An index out of range or a non-array value leaves both the host and domJSON
            // unchanged.
            if (items instanceof JSONArray && index >= 0 && index < ((JSONArray) items).length()) {
                ((JSONArray) items).remove(index);
                host.domObjJSonString = dom.toString();
                domJSON = dom;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /** Evaluates the formula against the record; a blank or unreadable formula is false. */
    public boolean evalFormula(Context context, String formula) {
        if (formula == null || formula.trim().isEmpty()) {
            return false;
        }
        try {
            // The whole text must parse, since trailing text throws; any parse or runtime error
            // gives false. The parsed value then goes through truth, so a bare key is decided by
            // its record value.
            return truth(new FormulaParser(formula).parse());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** evalFormula, with the result handed to the listener as "true" or "false". */
    public void evalJSFormula(Context context, String formula, EvalListener listener) {
        boolean result = evalFormula(context, formula);
        if (listener != null) {
            listener.onResult(String.valueOf(result));
        }
    }

    /**
     * Example: "Y" and 1 are true; "n", "FALSE", "", 0 and a missing key are false; the text "0"
     * is true, unlike the number 0.
     */
    private static boolean truth(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = String.valueOf(value).trim();
        return !text.isEmpty() && !text.equalsIgnoreCase("N") && !text.equalsIgnoreCase("false");
    }

    /**
     * Numeric order when both sides parse as numbers, so "10" > "9"; otherwise case-insensitive
     * text order, where "10" < "9b" because '1' sorts before '9'.
     */
    private static int compare(Object left, Object right) {
        Double l = number(left);
        Double r = number(right);
        if (l != null && r != null) {
            return Double.compare(l, r);
        }
        return String.valueOf(left).compareToIgnoreCase(String.valueOf(right));
    }

    /**
     * Null, JSON null and "" all count as empty and equal one another, so x == null and x == ''
     * agree for a blank value. Numbers compare by value, so "5" equals 5.0; anything else compares
     * as case-insensitive text.
     */
    private static boolean same(Object left, Object right) {
        boolean leftEmpty = left == null || left == JSONObject.NULL || String.valueOf(left).isEmpty();
        boolean rightEmpty = right == null || right == JSONObject.NULL || String.valueOf(right).isEmpty();
        if (leftEmpty || rightEmpty) {
            return leftEmpty == rightEmpty;
        }
        Double l = number(left);
        Double r = number(right);
        if (l != null && r != null) {
            return l.doubleValue() == r.doubleValue();
        }
        return String.valueOf(left).equalsIgnoreCase(String.valueOf(right));
    }

    /**
     * Booleans are never numeric, so true doesn't equal 1; text is trimmed first, so " 7 " gives
     * 7.0.
     */
    private static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value == null || value == JSONObject.NULL || value instanceof Boolean) {
            return null;
        }
        try {
            return Double.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Recursive-descent reader of one formula; identifiers are record keys. */
    private class FormulaParser {
        /**
         * Precedence from loosest to tightest is ||, &&, a single comparison, !, then operands;
         * each level calls the next tighter one and pos is the shared read position.
         */
        private final String text;
        private int pos;

        FormulaParser(String text) {
            this.text = text;
        }

        Object parse() {
            Object value = or();
            skipSpaces();
            if (pos < text.length()) {
                throw new IllegalArgumentException("Unexpected '" + text.substring(pos) + "' in formula " + text);
            }
            return value;
        }

        private Object or() {
            Object value = and();
            // Both operands are parsed whatever the left value is, because parsing has to advance
            // pos; once an operator is met the result is a Boolean, while a lone operand keeps its
            // raw value for comparisons above.
            while (take("||")) {
                Object right = and();
                value = truth(value) || truth(right);
            }
            return value;
        }

        private Object and() {
            Object value = comparison();
            while (take("&&")) {
                Object right = comparison();
                value = truth(value) && truth(right);
            }
            return value;
        }

        /**
         * At most one comparison per level: "a == b == c" leaves "== c" unread, and parse then
         * throws.
         */
        private Object comparison() {
            Object left = unary();
            if (take("==")) {
                return same(left, unary());
            } else if (take("!=")) {
                return !same(left, unary());
            } else if (take("<=")) {
                return compare(left, unary()) <= 0;
            } else if (take(">=")) {
                return compare(left, unary()) >= 0;
            } else if (take("<")) {
                return compare(left, unary()) < 0;
            } else if (take(">")) {
                return compare(left, unary()) > 0;
            }
            return left;
        }

        private Object unary() {
            // ! binds tighter than comparisons: "!a == b" compares the negated a with b.
            if (take("!")) {
                return !truth(unary());
            }
            return primary();
        }

        private Object primary() {
            skipSpaces();
            if (pos >= text.length()) {
                throw new IllegalArgumentException("Formula ends early: " + text);
            }
            char c = text.charAt(pos);
            if (c == '(') {
                pos++;
                // A parenthesis restarts at the loosest level, so any full expression may sit
                // inside.
                Object value = or();
                if (!take(")")) {
                    throw new IllegalArgumentException("Missing ')' in formula " + text);
                }
                return value;
            }
            if (c == '\'' || c == '"') {
                // No escapes: the literal ends at the next quote of the same kind, so that quote
                // can't appear inside, though the other kind can.
                int end = text.indexOf(c, pos + 1);
                if (end < 0) {
                    throw new IllegalArgumentException("Unclosed text in formula " + text);
                }
                String literal = text.substring(pos + 1, end);
                pos = end + 1;
                return literal;
            }
            int start = pos;
            while (pos < text.length() && isWordChar(text.charAt(pos))) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("Unexpected '" + c + "' in formula " + text);
            }
            String word = text.substring(start, pos);
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            if (word.equals("null")) {
                return null;
            }
            // A word starting with a digit or '-' is a number; Double.valueOf throws on words such
            // as "1a", and evalFormula turns that into false.
            if (Character.isDigit(word.charAt(0)) || word.charAt(0) == '-') {
                return Double.valueOf(word);
            }
            // Any other word is a record key read from domJSON, so dotted and indexed keys such as
            // parts[0].qty work, and a missing key gives null.
            return toJavaScalar(read(domJSON, word));
        }

        private boolean isWordChar(char c) {
            // '.', '[' and ']' let a key carry its path, and '-' lets a negative number through,
            // which also makes "a-b" one key rather than a subtraction.
            return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '[' || c == ']' || c == '-' || c == '$';
        }

        private boolean take(String token) {
            // Spaces are skipped here, so no caller handles whitespace between tokens.
            skipSpaces();
            if (text.startsWith(token, pos)) {
                // "<" must not swallow the first half of "<=", nor "!" of "!=".
                if ((token.equals("<") || token.equals(">") || token.equals("!")) && text.startsWith("=", pos + 1)) {
                    return false;
                }
                pos += token.length();
                return true;
            }
            return false;
        }

        private void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }

    /**
     * Null, blank or unparsable text all give an empty object, so the static getters return null
     * rather than throw.
     */
    private static JSONObject parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** One step of a key: a name with the array indexes that follow it. */
    private static final class Step {
        final String name;
        final List<Integer> indexes = new ArrayList<>();

        /**
         * Example: "rows[2][0]" gives name "rows" and indexes 2 and 0, and "[1]" gives an empty
         * name. A missing ']' or a non-number index throws, which read turns into null while write
         * passes it to its caller.
         */
        Step(String part) {
            int bracket = part.indexOf('[');
            name = bracket < 0 ? part : part.substring(0, bracket);
            while (bracket >= 0) {
                int close = part.indexOf(']', bracket);
                indexes.add(Integer.parseInt(part.substring(bracket + 1, close).trim()));
                bracket = part.indexOf('[', close);
            }
        }
    }

    private static List<Step> steps(String key) {
        List<Step> steps = new ArrayList<>();
        // Empty parts are dropped, so "a..b" and ".a" read like "a.b" and "a".
        for (String part : key.split("\\.")) {
            if (!part.isEmpty()) {
                steps.add(new Step(part));
            }
        }
        return steps;
    }

    /** The value at the key, or null when any step is missing or the key is malformed. */
    private static Object read(Object root, String key) {
        if (root == null || key == null || key.trim().isEmpty()) {
            return null;
        }
        try {
            Object cur = root;
            for (Step step : steps(key.trim())) {
                // An empty name, from a part starting with '[', indexes the current value
                // directly.
                if (!step.name.isEmpty()) {
                    if (!(cur instanceof JSONObject) || !((JSONObject) cur).has(step.name)) {
                        return null;
                    }
                    cur = ((JSONObject) cur).get(step.name);
                }
                for (int index : step.indexes) {
                    // Negative or past-the-end indexes give null instead of throwing.
                    if (!(cur instanceof JSONArray) || index < 0 || index >= ((JSONArray) cur).length()) {
                        return null;
                    }
                    cur = ((JSONArray) cur).get(index);
                }
            }
            return cur;
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Walks the steps like read but builds what is missing; a value of the wrong kind found on the
     * way is replaced by a new object or array, discarding what it held.
     */
    private static JSONObject write(String key, Object value, JSONObject dom, JSONObject template) throws JSONException {
        if (key == null || key.trim().isEmpty()) {
            return dom;
        }
        List<Step> steps = steps(key.trim());
        Object cur = dom;
        // path collects the key walked so far with its indexes, so templateItem can look up the
        // matching template array.
        StringBuilder path = new StringBuilder();
        for (int s = 0; s < steps.size(); s++) {
            Step step = steps.get(s);
            boolean lastStep = s == steps.size() - 1;
            if (path.length() > 0) {
                path.append('.');
            }
            path.append(step.name);
            JSONObject obj = (JSONObject) cur;
            if (step.indexes.isEmpty()) {
                if (lastStep) {
                    obj.put(step.name, value);
                    return dom;
                }
                Object next = obj.opt(step.name);
                if (!(next instanceof JSONObject)) {
                    next = new JSONObject();
                    obj.put(step.name, next);
                }
                cur = next;
                continue;
            }
            Object arr = obj.opt(step.name);
            if (!(arr instanceof JSONArray)) {
                arr = new JSONArray();
                obj.put(step.name, arr);
            }
            for (int i = 0; i < step.indexes.size(); i++) {
                int index = step.indexes.get(i);
                JSONArray array = (JSONArray) arr;
                path.append('[').append(index).append(']');
                boolean lastIndex = i == step.indexes.size() - 1;
                if (lastStep && lastIndex) {
                    // Pads with template items up to index, then put(index) sets or appends the
                    // value. Example: writing at [4] into a two-item array adds template copies at
                    // 2 and 3, then the value at 4.
                    while (array.length() < index) {
                        // replaceAll strips only the last index from path, leaving the array's own
                        // key for the template lookup.
                        array.put(templateItem(template, path.toString().replaceAll("\\[\\d+\\]$", "")));
                    }
                    array.put(index, value);
                    return dom;
                }
                Object next = array.length() > index ? array.get(index) : null;
                // Between indexes of one step the next level is an array, as in rows[1][2]; after
                // the last index it is an object that the next name step enters.
                boolean wantArray = !lastIndex;
                if (wantArray ? !(next instanceof JSONArray) : !(next instanceof JSONObject)) {
                    while (array.length() < index) {
                        array.put(wantArray ? new JSONArray() : templateItem(template, path.toString().replaceAll("\\[\\d+\\]$", "")));
                    }
                    // An existing value of the wrong kind is replaced, e.g. a string at rows[1]
                    // gives way to a fresh template item when rows[1].qty is written.
                    next = wantArray ? new JSONArray() : templateItem(template, path.toString().replaceAll("\\[\\d+\\]$", ""));
                    array.put(index, next);
                }
                arr = next;
            }
            cur = arr;
        }
        return dom;
    }

    /** A copy of the first item of the template's array at key, or an empty object. */
    private static JSONObject templateItem(JSONObject template, String key) {
        Object items = read(template, key);
        if (!(items instanceof JSONArray) && key != null) {
            // When the key's own indexes don't match the template, every index is set to 0, so
            // rows[5].parts is found as rows[0].parts in the template.
            items = read(template, key.replaceAll("\\[\\d+\\]", "[0]"));
        }
        if (items instanceof JSONArray && ((JSONArray) items).length() > 0
                && ((JSONArray) items).opt(0) instanceof JSONObject) {
            try {
                // Copying through text keeps the template's own item unchanged when the new item
                // is later edited.
                return new JSONObject(((JSONArray) items).opt(0).toString());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
        return new JSONObject();
    }

    private static String toValueString(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return String.valueOf(value);
    }

    private static Object toJavaScalar(Object value) {
        return value == JSONObject.NULL ? null : value;
    }

    private static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // Recursion converts nested values too; the LinkedHashMap keeps the order the
                // JSONObject's key iterator gives.
                map.put(name, toJava(((JSONObject) value).opt(name)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toJava(((JSONArray) value).opt(i)));
            }
            return list;
        }
        return toJavaScalar(value);
    }
}
