"""Rewrites resource forms of newer AARs that Debian's aapt (v1) rejects, in the unpacked copy."""
import os, re, sys

root = sys.argv[1]
for folder, _, files in os.walk(root):
    for f in files:
        if not f.endswith(".xml"):
            continue
        path = os.path.join(folder, f)
        with open(path, encoding="utf-8") as h:
            text = h.read()
        new = text
        if os.path.basename(folder).startswith("values"):
            new = re.sub(r"<id name=(\"[^\"]*\")\s*/>", r'<item type="id" name=\1/>', new)
            new = re.sub(r"<id name=(\"[^\"]*\")>\s*</id>", r'<item type="id" name=\1/>', new)
            new = re.sub(r"<dimen name=(\"[^\"]*\")>([0-9.]+%)</dimen>",
                         r'<item type="dimen" format="fraction" name=\1>\2</item>', new)
            new = re.sub(r'<attr format="[^"]*" (name="android:[^"]*")', r"<attr \1", new)
            new = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r"\1", new)

            def dedupe(m):
                seen = set()

                def once(a):
                    name = re.search(r'name="([^"]*)"', a.group(0)).group(1)
                    if name in seen:
                        return ""
                    seen.add(name)
                    return a.group(0)
                return re.sub(r"<attr [^>]*/>", once, m.group(0))
            new = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, new, flags=re.S)
        elif os.path.basename(folder).startswith("layout"):
            new = re.sub(r"(?<!\+)@id/", "@+id/", new)
        if new != text:
            with open(path, "w", encoding="utf-8") as h:
                h.write(new)
