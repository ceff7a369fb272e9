/*
 * Stand-in for Cloud Firestore's com.google.firebase.firestore.DocumentChange (the Firestore SDK
 * is not served here). As in Firestore, changes are meant to be applied in order: each index is
 * relative to the list as left by the previous change; removals come first.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DocumentChange {

    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final Type type;
    private final DocumentSnapshot document;
    private final int oldIndex;
    private final int newIndex;

    private DocumentChange(Type type, DocumentSnapshot document, int oldIndex, int newIndex) {
        this.type = type;
        this.document = document;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public Type getType() {
        return type;
    }

    public DocumentSnapshot getDocument() {
        return document;
    }

    /** Index before this change, -1 for ADDED. */
    public int getOldIndex() {
        return oldIndex;
    }

    /** Index after this change, -1 for REMOVED. */
    public int getNewIndex() {
        return newIndex;
    }

    /**
     * The changes that turn the sorted list before into the sorted list after. A document whose
     * fields changed is MODIFIED, moved to where the order puts it.
     */
    static List<DocumentChange> between(List<DocumentSnapshot> before, List<DocumentSnapshot> after,
                                        Comparator<DocumentSnapshot> order) {
        List<DocumentChange> changes = new ArrayList<>();
        List<DocumentSnapshot> list = new ArrayList<>(before);
        Set<String> afterPaths = new HashSet<>();
        for (DocumentSnapshot document : after) {
            afterPaths.add(document.path);
        }
        Map<String, DocumentSnapshot> beforeByPath = new HashMap<>();
        for (DocumentSnapshot document : before) {
            beforeByPath.put(document.path, document);
            if (!afterPaths.contains(document.path)) {
                int index = indexOf(list, document.path);
                list.remove(index);
                changes.add(new DocumentChange(Type.REMOVED, document, index, -1));
            }
        }
        for (DocumentSnapshot document : after) {
            DocumentSnapshot old = beforeByPath.get(document.path);
            if (old == null) {
                int index = insertionIndex(list, document, order);
                list.add(index, document);
                changes.add(new DocumentChange(Type.ADDED, document, -1, index));
            } else if (!Objects.equals(old.data, document.data)) {
                int from = indexOf(list, document.path);
                list.remove(from);
                int to = insertionIndex(list, document, order);
                list.add(to, document);
                changes.add(new DocumentChange(Type.MODIFIED, document, from, to));
            }
        }
        return changes;
    }

    private static int indexOf(List<DocumentSnapshot> list, String path) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).path.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    private static int insertionIndex(List<DocumentSnapshot> list, DocumentSnapshot document,
                                      Comparator<DocumentSnapshot> order) {
        int index = 0;
        while (index < list.size() && order.compare(list.get(index), document) < 0) {
            index++;
        }
        return index;
    }
}
