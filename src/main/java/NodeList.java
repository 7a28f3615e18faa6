/**
 * Pools GameObjects in two chains sharing their next and prev links: a free chain from head to
 * tail and an in-use chain from front to rear. acquire moves the free head to the rear of the
 * in-use chain. When nothing is free, it hands out in-use nodes again starting at front, without
 * unlinking them. release unlinks a node, adjusts front, cursor and rear, and appends it to the
 * free tail.
 */
public final class NodeList {
	private GameObject head,tail;
	public GameObject cursor;
	private GameObject front,rear;
	
	public NodeList(GameObject[] nodes) {
		if(nodes==null||nodes.length<1) return;
		
		head = nodes[0];
		tail = nodes[nodes.length-1];
		for(int i=0;i<nodes.length;i++) {
			if(i<nodes.length-1) nodes[i].next = nodes[i+1];
			else nodes[i].next = null;
			
			if(i>0) nodes[i].prev = nodes[i-1];
			else nodes[i].prev = null;
		}
	}
	
	public final GameObject acquire() {
		GameObject next;
		
		if(head!=null) {
			if(head.next!=null) head.next.prev = null;
			next = head.next;
			head.next = null;
			if(rear!=null) {
				head.prev = rear;
				rear.next = head;
			}
			rear = head;
			if(front==null) front = head;
			if(cursor==null) cursor = head;
			if(tail==head) tail = null;
			GameObject node = head;
			head = next;
			return node;
		}
		else {
			GameObject node = front;
			if(front==null) { front = cursor; node = front; }
			front = front.next;
			return node;
		}
	}
	
	public final void release(GameObject node) {
		if(node.prev!=null) node.prev.next = node.next;
		if(node.next!=null) node.next.prev = node.prev;
		if(front==node) front = node.next;
		if(cursor==node) cursor = node.next;
		if(rear==node) rear = node.prev;
		node.next = null;
		if(head==null) { head = node; node.prev = null; }
		if(tail!=null) {
			node.prev = tail;
			tail.next = node;
		}
		else node.prev = null;
		tail = node;
	}
}
