/*
 * Maps digit-string prefixes to values with optional number-length bounds, and finds the value of
 * the longest stored prefix of a number. insertArea walks or creates one node per digit, starting
 * from a ten-slot root array, and stores the value and bounds on the last node. findArea walks the
 * same path and keeps the deepest node whose value is set and whose bounds admit the length of the
 * whole number.
 */
package upm.commons.prefix;

import java.util.Optional;

/**
 * Prefix Tree for finding area codes from phone numbers
 */
public class PrefixTree<T> {

    private static class PrefixTreeNode {
        /**
         * Ten child slots indexed by digit; null until a longer code passes through this node.
         */
        PrefixTreeNode[] nodes;
        Object value;
        Integer minNumberLen;
        Integer maxNumberLen;
    }

    private PrefixTreeNode[] prefixTreeRootNodes = new PrefixTreeNode[10];

    /**
     * The code must be non-empty and all digits: a non-digit throws NumberFormatException, and an
     * empty code leaves no node to store on. Re-inserting a code overwrites its value and bounds.
     */
    public void insertArea(String code, Integer minNumberLen, Integer maxNumberLen, T value) {
        int code_len = code.length();
        PrefixTreeNode[] nextTreeNodesRoot = prefixTreeRootNodes;
        PrefixTreeNode currentTreeNode = null;
        for (int c = 0; c < code_len; c++) {
            int digit = Integer.parseInt(String.valueOf(code.charAt(c)));
            if (nextTreeNodesRoot[digit] == null) {
                nextTreeNodesRoot[digit] = new PrefixTreeNode();
            }
            currentTreeNode = nextTreeNodesRoot[digit];
            if (c+1 < code_len && currentTreeNode.nodes == null) {
                currentTreeNode.nodes = new PrefixTreeNode[10];
            }
            nextTreeNodesRoot = currentTreeNode.nodes;
        }
        currentTreeNode.value = value;
        currentTreeNode.minNumberLen = minNumberLen;
        currentTreeNode.maxNumberLen = maxNumberLen;
    }

    public Optional<T> findArea(String number) {
        return findArea(number, true);
    }

    public Optional<T> findArea(String number, boolean checkLen) {
        int number_len = number.length();
        if (number_len < 1) {
            return Optional.empty();
        }
        PrefixTreeNode[] nodes = prefixTreeRootNodes;
        PrefixTreeNode foundTreeNode = null;
        for (int c = 0; c < number_len; c++) {
            int digit = Integer.parseInt(String.valueOf(number.charAt(c)));
            PrefixTreeNode subNode = nodes[digit];
            if (subNode == null) {
                break;
            }
            // Example: with "5" stored unbounded and "55" bounded to length 10, "5561304753"
            // returns the "55" value, while the 9-digit "556130475" falls back to "5".
            if (subNode.value != null && 
                (!checkLen || (
                    (subNode.minNumberLen == null || number_len >= subNode.minNumberLen)
                    &&
                    (subNode.maxNumberLen == null || number_len <= subNode.maxNumberLen)
                ))
            ) {
                foundTreeNode = subNode;
            }
            if (subNode.nodes == null) {
                break;
            }
            nodes = subNode.nodes;
        }
        if (foundTreeNode == null || foundTreeNode.value == null) {
            return Optional.empty();
        }
        return Optional.of((T) foundTreeNode.value);
    }
    
}
