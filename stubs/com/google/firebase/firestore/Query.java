/*
 * Stand-in for Cloud Firestore's com.google.firebase.firestore.Query (the Firestore SDK is not
 * served here): the documents of one collection in the in-memory store, ordered and limited.
 * As in Firestore, ordering by a field leaves out documents that lack it, ties are ordered by
 * document id, and values of different kinds sort null < boolean < number < date < string.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lists each matching document of one collection, sorted and cut to the limit, and listeners get
 * the difference from their last results, with no cursors, filters or nested field paths.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;
    private final long limit;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, Collections.emptyList(), Collections.emptyList(), -1);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<String> orderFields,
                  List<Direction> orderDirections, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
        this.limit = limit;
    }

    public Query orderBy(String field, Direction direction) {
        List<String> fields = new ArrayList<>(orderFields);
        fields.add(field);
        List<Direction> directions = new ArrayList<>(orderDirections);
        directions.add(direction);
        return new Query(firestore, collectionPath, fields, directions, limit);
    }

    /**
     * Any value is kept: a negative one means no limit and zero gives no results, whereas
     * Firestore rejects a limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, collectionPath, orderFields, orderDirections, limit);
    }

    /**
     * The listener gets the current results as all ADDED, then, after each write that changes
     * them, the changes since its last call.
     */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.addRegistration(new FirebaseFirestore.Registration(firestore) {
            private List<DocumentSnapshot> last;

            @Override
            void update() {
                List<DocumentSnapshot> now = results();
                List<DocumentChange> changes = DocumentChange.between(
                        last == null ? Collections.emptyList() : last, now, comparator());
                if (last != null && changes.isEmpty()) {
                    return;
                }
                last = now;
                listener.onEvent(new QuerySnapshot(changes), null);
            }
        });
    }

    List<DocumentSnapshot> results() {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot document : firestore.collectionDocuments(collectionPath)) {
            if (document.data.keySet().containsAll(orderFields)) {
                result.add(document);
            }
        }
        result.sort(comparator());
        if (limit >= 0 && result.size() > limit) {
            return new ArrayList<>(result.subList(0, (int) limit));
        }
        return result;
    }

    Comparator<DocumentSnapshot> comparator() {
        return (a, b) -> {
            boolean descending = false;
            for (int i = 0; i < orderFields.size(); i++) {
                descending = orderDirections.get(i) == Direction.DESCENDING;
                int order = compareValues(a.data.get(orderFields.get(i)), b.data.get(orderFields.get(i)));
                if (order != 0) {
                    return descending ? -order : order;
                }
            }
            int order = a.path.compareTo(b.path);
            return descending ? -order : order;
        };
    }

    private static int compareValues(Object a, Object b) {
        int kind = Integer.compare(kind(a), kind(b));
        if (kind != 0) {
            return kind;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    /**
     * Lists and maps do sort last as in Firestore, but compareValues finds any two lists, or any
     * two maps, equal, while Firestore compares them element by element.
     */
    private static int kind(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        return 6;
    }
}
