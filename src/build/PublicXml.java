import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes values/public.xml for aapt from the compiled R class, so that every resource keeps the id
 * that the hand-kept R.java gives it: an id item and a public line for every R.id field, and a
 * public line for each other R field whose resource src/main/res defines.
 *
 * Usage: java PublicXml.java CLASSES_DIR RES_DIR OUT_FILE
 */
public class PublicXml {

	/**
	 * Captures the tag (group 1) and the name attribute (group 2) of any element that has one; the
	 * tag may hold hyphens, so "string-array" matches as a whole.
	 */
	private static final Pattern NAMED = Pattern.compile("<([a-z-]+)\\b[^>]*\\bname=\"([^\"]+)\"");

	public static void main(String[] args) throws Exception {
		File classes = new File(args[0]);
		File res = new File(args[1]);
		File out = new File(args[2]);
		Set<String> defined = defined(res);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() })) {
			// Each public nested class of R is one resource type, such as R.layout or R.id; its
			// simple name becomes the type attribute.
			for (Class<?> type : loader.loadClass("com.valrivik.auto.R").getClasses()) {
				String typeName = type.getSimpleName();
				// Sorted by id, so the lines come out in id order; two fields with the same value
				// keep only the name put last.
				TreeMap<Integer, String> fields = new TreeMap<>();
				for (Field field : type.getFields()) {
					// R fields are static, so no instance is passed.
					fields.put(field.getInt(null), field.getName());
				}
				for (java.util.Map.Entry<Integer, String> field : fields.entrySet()) {
					String name = field.getValue();
					// An id also gets an item line, so aapt declares it even when no layout does;
					// ids skip the check against res.
					if (typeName.equals("id")) {
						xml.append("    <item type=\"id\" name=\"").append(name).append("\"/>\n");
					} else if (!defined.contains(typeName + "/" + name)) {
						continue;
					}
					// Example: 2131230720 is written as id="0x7f080000".
					xml.append("    <public type=\"").append(typeName).append("\" name=\"").append(name)
							.append("\" id=\"0x").append(Integer.toHexString(field.getKey())).append("\"/>\n");
				}
			}
		}
		xml.append("</resources>\n");
		out.getParentFile().mkdirs();
		Files.write(out.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** "type/name" of every resource that the res folder defines, with dots in names read as '_'. */
	private static Set<String> defined(File res) throws IOException {
		Set<String> defined = new HashSet<>();
		for (File dir : res.listFiles()) {
			// Qualifiers are dropped: "drawable-hdpi" and "values-zh" count as drawable and
			// values.
			String type = dir.getName().split("-")[0];
			for (File file : dir.listFiles()) {
				if (!type.equals("values")) {
					// The name stops at the first dot: "ic_launcher.9.png" gives
					// drawable/ic_launcher.
					defined.add(type + "/" + file.getName().split("\\.")[0]);
					continue;
				}
				Matcher m = NAMED.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				while (m.find()) {
					String tag = m.group(1);
					// Every "-array" tag and "array" map to type array; item is skipped because
					// its type sits in an attribute, not in the tag.
					String valueType = tag.endsWith("-array") || tag.equals("array") ? "array"
							: tag.equals("item") ? null : tag;
					if (valueType != null) {
						// "Theme.App" is recorded as style/Theme_App, the form of its R field
						// name.
						defined.add(valueType + "/" + m.group(2).replace('.', '_'));
					}
				}
			}
		}
		return defined;
	}
}
