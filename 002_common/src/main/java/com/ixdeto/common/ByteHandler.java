/*
 * A message that fills itself from the bytes of a record, as the Kafka byte listeners hand them on.
 */
package com.ixdeto.common;

import java.nio.ByteBuffer;

public interface ByteHandler {

	void mergeFrom(ByteBuffer data);

}
