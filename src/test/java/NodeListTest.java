/*
 * Tests NodeList, a fixed pool of nodes with an active list starting at cursor and linked through
 * next. acquire hands out free nodes first; when none is free it reuses the oldest active one.
 * release takes a node off the active list and puts it last in the free order.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NodeListTest {

    private static GameObject[] nodes(int n) {
        GameObject[] nodes = new GameObject[n];
        for (int i = 0; i < n; i++) {
            nodes[i] = new Explosion((byte) 1);
        }
        return nodes;
    }

    @Test
    public void acquireReturnsTheOldestActiveNodeWhenThePoolIsExhausted() {
        GameObject[] nodes = nodes(3);
        NodeList list = new NodeList(nodes);
        assertSame(nodes[0], list.acquire());
        assertSame(nodes[1], list.acquire());
        assertSame(nodes[2], list.acquire());
        // All three are active, so acquire reuses nodes[0], then nodes[1], in the order they were
        // first taken.
        assertSame(nodes[0], list.acquire());
        assertSame(nodes[1], list.acquire());
        assertSame(nodes[0], list.cursor);
    }

    @Test
    public void releasedNodesLeaveTheActiveListAndComeBackLast() {
        GameObject[] nodes = nodes(3);
        NodeList list = new NodeList(nodes);
        list.acquire();
        list.acquire();
        // Releasing the head makes nodes[1] the head and the only active node, so its next is
        // null.
        list.release(nodes[0]);
        assertSame(nodes[1], list.cursor);
        assertNull(nodes[1].next);
        // nodes[2] was never used and nodes[0] was just released, so they come back in that order;
        // releasing all three empties the list.
        assertSame(nodes[2], list.acquire());
        assertSame(nodes[0], list.acquire());
        list.release(nodes[1]);
        list.release(nodes[2]);
        list.release(nodes[0]);
        assertNull(list.cursor);
    }

    @Test
    public void poolOfOneNodeHandsItOutAgainWhenExhausted() {
        GameObject[] nodes = nodes(1);
        NodeList list = new NodeList(nodes);
        assertSame(nodes[0], list.acquire());
        assertSame(nodes[0], list.acquire());
        assertSame(nodes[0], list.cursor);
    }
}
