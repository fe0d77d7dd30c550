/*
 * Supplies the classes, marshallers and mapping table used by the marshal tests. TestTable binds
 * id 40 to a structure marshaller for Point and id 42 to NodeMarshaller, and adds "EUR" as a
 * symbol.
 */
package com.caldadex.ana.utils.io.marshal;

import java.io.IOException;
import java.io.Serializable;
import java.util.Objects;

/**
 * Types shared by the marshal tests: Point is written field by field through the serialization
 * definitions, Node is reference-tracked (shared and cyclic references), Peer is a class only one
 * side of a schema exchange maps.
 */
public class MarshalFixtures {

	public enum Kind { BID, OFFER }

	public static class Point {
		public int x;
		public double y;
		public String label;
		public Kind kind;
		public Object extra;

		public Point() {
		}

		public Point(int x, double y, String label, Kind kind, Object extra) {
			this.x = x;
			this.y = y;
			this.label = label;
			this.kind = kind;
			this.extra = extra;
		}

		/**
		 * y is compared with ==, so a NaN y never matches and 0.0 matches -0.0.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Point)) return false;
			Point p = (Point) o;
			return x == p.x && y == p.y && Objects.equals(label, p.label) && kind == p.kind && Objects.equals(extra, p.extra);
		}

		/**
		 * Uses x alone, which stays consistent with equals because equal Points have equal x.
		 */
		@Override
		public int hashCode() {
			return x;
		}

		@Override
		public String toString() {
			return "Point(" + x + "," + y + "," + label + "," + kind + "," + extra + ")";
		}
	}

	/** Every primitive kind, so a reader without the class must consume each of them. */
	public static class Peer {
		public byte b = 1;
		public boolean bool = true;
		public char c = 'Z';
		public float f = 2.5f;
		public long id = -1234567890123L;
		public Object o = Integer.valueOf(99);
		public short s = -300;
		public String tag = "EUR";
	}

	/**
	 * Node has no equals, so tests compare its fields and instance identity instead.
	 */
	public static class Node {
		public String name;
		public Node next;
	}

	/**
	 * Has no mapping in TestTable, which lets tests feed it in as plain Java serialization output.
	 */
	public static class Money implements Serializable {
		private static final long serialVersionUID = 1L;
		final String ccy;
		final long cents;

		public Money(String ccy, long cents) {
			this.ccy = ccy;
			this.cents = cents;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Money && ((Money) o).ccy.equals(ccy) && ((Money) o).cents == cents;
		}

		@Override
		public int hashCode() {
			return (int) cents;
		}
	}

	/** Writes and reads the object through its serialization definition. */
	public static class StructureMarshaller<T> extends AbstractMarshaller<T, T> {
		public StructureMarshaller(Class<T> forClass) {
			super(forClass);
		}

		@Override
		public void writeTo(GfiObjectOutput out, T object) throws IOException {
			out.writeObjectStructure(object);
		}

		@Override
		public T readFrom(GFIObjectInputStream in) throws IOException {
			// readFrom must consume exactly what writeTo produced: readObjectStructure fills the
			// new instance from the structure that writeObjectStructure wrote.
			T t = newInstance(null);
			in.readObjectStructure(t);
			return t;
		}
	}

	public static class NodeMarshaller extends AbstractMarshaller<Node, Node> {
		public NodeMarshaller() {
			super(Node.class);
		}

		@Override
		public boolean doRegister() {
			return true;
		}

		@Override
		public void writeTo(GfiObjectOutput out, Node n) throws IOException {
			out.writeString(n.name);
			out.writeObject(n.next);
		}

		@Override
		public Node readFrom(GFIObjectInputStream in) throws IOException {
			// The node is created with the stream's object table before next is read, so a cycle
			// leading back to this node can resolve to it.
			Node n = newInstance(in.getObjectTable());
			n.name = in.readString();
			n.next = (Node) in.readObject();
			return n;
		}
	}

	public static class TestTable extends MarshallingTable {
		public TestTable() {
			addMapping(40, new StructureMarshaller<Point>(Point.class));
			addMapping(42, new NodeMarshaller());
			addSymbol("EUR");
		}
	}

	static Node node(String name, Node next) {
		Node n = new Node();
		n.name = name;
		n.next = next;
		return n;
	}
}
