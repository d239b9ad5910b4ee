package joji.zion.esconder.operations;

/**
 * Sorts the names of the locked files for the Unlock list.
 */
public class ComparatorString {

    /**
     * Sorts the given names in ascending order and returns them.
     */
    public static String[] sortArray(String[] names) {
        // Insertion sort in place; strict > keeps equal names in order, and the caller's array is
        // returned.
        for (int i = 1; i < names.length; i++) {
            String name = names[i];
            int j = i - 1;
            while (j >= 0 && names[j].compareTo(name) > 0) {
                names[j + 1] = names[j];
                j--;
            }
            names[j + 1] = name;
        }
        return names;
    }
}
