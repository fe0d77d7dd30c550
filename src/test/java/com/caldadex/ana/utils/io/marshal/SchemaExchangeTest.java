/*
 * Checks how a reader table adopts a writer's DynamicMarshallerDefinition. The writer's definition
 * is marshalled across and passed to redefine along with the reader's own. After that the reader
 * must decode a list holding a class it cannot map and a symbol at a different index. A second
 * test holds the cache's usage count up to show that redefine blocks until a read in progress ends
 * before the symbol lookup changes.
 */
package com.caldadex.ana.utils.io.marshal;

import static org.junit.Assert.assertEquals;

import com.caldadex.ana.utils.io.marshal.MarshalFixtures.Kind;
import com.caldadex.ana.utils.io.marshal.MarshalFixtures.Peer;
import com.caldadex.ana.utils.io.marshal.MarshalFixtures.Point;
import com.caldadex.ana.utils.io.marshal.MarshalFixtures.StructureMarshaller;
import com.caldadex.ana.utils.io.marshal.dynamic.SerializationDefinitionCache;
import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicMarshallerDefinition;
import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicMarshallerDefinitionGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Two tables stand for the two ends of a connection: the writer maps a class the reader lacks and
 * orders its symbols differently.
 */
public class SchemaExchangeTest {

	public static class Writer extends MarshallingTable {
		public Writer() {
			addMapping(40, new StructureMarshaller<Point>(Point.class));
			addMapping(41, new StructureMarshaller<Peer>(Peer.class));
			// "EUR" is symbol 0 here but comes after "USD" in Reader.
			addSymbol("EUR");
		}
	}

	public static class Reader extends MarshallingTable {
		public Reader() {
			addMapping(40, new StructureMarshaller<Point>(Point.class));
			addSymbol("USD");
			addSymbol("EUR");
		}
	}

	@Test
	public void readerAdoptsWriterDefinitionAndSkipsPeerOnlyClass() throws Exception {
		GFIObjectIO writer = new GFIObjectIO(new Writer());
		GFIObjectIO reader = new GFIObjectIO(new Reader());
		DynamicMarshallerDefinitionGenerator gen = new DynamicMarshallerDefinitionGenerator();
		// Each side generates a definition from its own persistence table; redefine is handed the
		// local one first and the remote one second.
		DynamicMarshallerDefinition writerDef = gen.generateSimpleMarshaller(writer.getPersistenceTable());
		DynamicMarshallerDefinition readerDef = gen.generateSimpleMarshaller(reader.getPersistenceTable());

		// the writer's definition travels to the reader, which redefines (local, remote)
		DynamicMarshallerDefinition received = (DynamicMarshallerDefinition) reader.fromByteArray(writer.toByteArray(writerDef, false));
		// Equal hash values show the definition survived marshalling intact.
		assertEquals(writerDef.getHashValue(), received.getHashValue());
		reader.getSerializationDefinitionCache().redefine(readerDef, received);

		Point p1 = new Point(1, 0.5, "EUR", Kind.BID, null);
		// p2 carries a null label and kind, and a Long in the Object-typed field.
		Point p2 = new Point(-3, 1e-3, null, null, 42L);
		List<Object> sent = new ArrayList<>(Arrays.asList(p1, new Peer(), "EUR", p2));

		List<?> got = (List<?>) reader.fromByteArray(writer.toByteArray(sent, false));

		// Peer reads back as null and everything after it is still in step; "EUR" went as the
		// writer's symbol 0, which the reader resolves through the writer's table
		assertEquals(Arrays.asList(p1, null, "EUR", p2), got);
	}

	@Test
	public void redefineWaitsForAReadInProgressBeforeSwappingSymbols() throws Exception {
		GFIObjectIO reader = new GFIObjectIO(new Reader());
		DynamicMarshallerDefinitionGenerator gen = new DynamicMarshallerDefinitionGenerator();
		DynamicMarshallerDefinition readerDef = gen.generateSimpleMarshaller(reader.getPersistenceTable());
		DynamicMarshallerDefinition writerDef = gen.generateSimpleMarshaller(new GFIObjectIO(new Writer()).getPersistenceTable());
		SerializationDefinitionCache cache = reader.getSerializationDefinitionCache();
		// USD's index is recorded before the swap, so the test can show it stays unchanged while
		// redefine waits.
		int usd = cache.lookupRemoteIndexForString("USD");

		cache.changeUsageCount(true); // a stream is mid read
		Thread redefine = new Thread(() -> {
			try {
				cache.redefine(readerDef, writerDef);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		redefine.start();
		// Polls every 5 ms until the redefine thread is in WAITING, which shows it blocked on the
		// usage count, or until it has ended.
		while (redefine.isAlive() && redefine.getState() != Thread.State.WAITING) {
			Thread.sleep(5);
		}
		assertEquals(usd, cache.lookupRemoteIndexForString("USD"));
		cache.changeUsageCount(false);
		redefine.join();
		// After the swap USD resolves to -1, since the writer's table holds only "EUR".
		assertEquals(-1, cache.lookupRemoteIndexForString("USD"));
	}
}
