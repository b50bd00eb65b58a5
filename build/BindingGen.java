// Generates view-binding classes from the layouts, as Android's view binding does: one class per
// layout (item_chat_bubble.xml -> ItemChatBubbleBinding) with a public field per @+id view typed
// from its tag, getRoot(), inflate(...) and bind(View).
// Usage: java BindingGen.java <layout dir> <output source dir>
import java.nio.file.*;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

/**
 * Each layout is parsed with a default, non-namespace-aware DocumentBuilder, so the id attribute
 * is read by its literal name "android:id".
 */
public class BindingGen {
    public static void main(String[] args) throws Exception {
        // Writes into the package's directory path so the generated package declaration matches
        // the file location; createDirectories also succeeds when the directory already exists.
        Path out = Files.createDirectories(Paths.get(args[1], "com/albevex/mwwm/databinding"));
        try (DirectoryStream<Path> layouts = Files.newDirectoryStream(Paths.get(args[0]), "*.xml")) {
            for (Path layout : layouts) {
                // The name is kept as the resource name for R.layout below. Example:
                // item_chat_bubble gives class ItemChatBubbleBinding.
                String name = layout.getFileName().toString().replace(".xml", "");
                String cls = camel(name, true) + "Binding";
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(layout.toFile()).getDocumentElement();
                // The root comes first, then getElementsByTagName("*") adds every descendant in
                // document order, so fields follow layout order and the root itself can get a
                // field.
                List<Element> views = new ArrayList<>(List.of(root));
                NodeList all = root.getElementsByTagName("*");
                for (int i = 0; i < all.getLength(); i++) views.add((Element) all.item(i));
                StringBuilder fields = new StringBuilder(), binds = new StringBuilder();
                Set<String> seen = new HashSet<>();
                for (Element view : views) {
                    String id = view.getAttribute("android:id");
                    // getAttribute gives "" for a view without an id, which fails the prefix test.
                    // Only @+id/ declarations count, and seen keeps just the first view of a
                    // repeated id.
                    if (!id.startsWith("@+id/") || !seen.add(id)) continue;
                    // Drops the five-character "@+id/" prefix: @+id/tv_name gives field tvName,
                    // looked up as R.id.tv_name.
                    id = id.substring(5);
                    fields.append("    public final ").append(type(view.getTagName())).append(' ').append(camel(id, false)).append(";\n");
                    binds.append("        ").append(camel(id, false)).append(" = (").append(type(view.getTagName()))
                        .append(") root.findViewById(com.albevex.mwwm.R.id.").append(id).append(");\n");
                }
                String rootType = type(root.getTagName());
                // When attach is true, LayoutInflater.inflate returns parent rather than the new
                // view, so the generated code binds parent's last child, the view just added.
                Files.writeString(out.resolve(cls + ".java"), "package com.albevex.mwwm.databinding;\n\n"
                    + "public final class " + cls + " {\n    private final " + rootType + " rootView;\n" + fields
                    + "\n    private " + cls + "(android.view.View root) {\n        rootView = (" + rootType + ") root;\n" + binds + "    }\n\n"
                    + "    public " + rootType + " getRoot() { return rootView; }\n\n"
                    + "    public static " + cls + " bind(android.view.View root) { return new " + cls + "(root); }\n\n"
                    + "    public static " + cls + " inflate(android.view.LayoutInflater inflater) { return inflate(inflater, null, false); }\n\n"
                    + "    public static " + cls + " inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attach) {\n"
                    + "        android.view.View root = inflater.inflate(com.albevex.mwwm.R.layout." + name + ", parent, attach);\n"
                    + "        return bind(attach ? parent.getChildAt(parent.getChildCount() - 1) : root);\n    }\n}\n");
            }
        }
    }

    /**
     * A tag with a dot is already a full class name. The listed android.view classes get that
     * package, and every other bare tag gets android.widget, e.g. TextView becomes
     * android.widget.TextView.
     */
    static String type(String tag) {
        if (tag.contains(".")) return tag;
        return (Set.of("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView").contains(tag) ? "android.view." : "android.widget.") + tag;
    }

    /**
     * Splits on underscores and skips empty parts, so doubled or edge underscores vanish. Each
     * later part gets only its first letter upper-cased: tv_chat_name gives tvChatName, or
     * TvChatName with upperFirst.
     */
    static String camel(String name, boolean upperFirst) {
        StringBuilder sb = new StringBuilder();
        for (String part : name.split("_")) {
            if (part.isEmpty()) continue;
            sb.append(sb.length() == 0 && !upperFirst ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return sb.toString();
    }
}
