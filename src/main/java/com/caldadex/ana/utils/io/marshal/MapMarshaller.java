package com.caldadex.ana.utils.io.marshal;

import java.io.IOException;
import java.util.Map;

/**
 * This is the Marshaller implementation for maps.
 *
 * @param <M> the map type
 */
public class MapMarshaller<M extends Map> extends AbstractMarshaller<M, M> {

	public MapMarshaller(Class<M> forClass) {
		super(forClass);
	}

	@Override
	public void writeTo(GfiObjectOutput out, M object) throws IOException {
		out.writeMap(object);
	}

	@Override
	public M readFrom(GFIObjectInputStream in) throws IOException {
		M map = (M) newInstance(null);
		in.readMap(map);
		return map;
	}

}
