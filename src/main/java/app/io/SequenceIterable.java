/*
 * Turns one of several source kinds into an Iterator, picked by the mode fixed at construction.
 * Mode 0 wraps this object in a LineIterator, 1 runs a callback through a SequenceBuilder, 2
 * returns the source itself, 3 walks a CharSequence's characters, and any other mode treats the
 * source as an Iterable.
 */
package app.io;

import core.Source;

import functions.BinaryCallback;

import sequences.IterableSource;
import sequences.SequenceBuilder;

import util.CloseableUtil;

import app.callbacks.CharSequenceIterator;

import java.util.Iterator;

public final class SequenceIterable implements IterableSource {
	// Selects how iterator() treats source.
	public final int mode;
	public final Object source;

	public SequenceIterable(Object source, int mode) {
		this.mode = mode;
		this.source = source;
	}

	public SequenceIterable(BinaryCallback callback) {
		mode = 1;
		// The callback must also implement Source, or this cast throws ClassCastException.
		source = (Source) callback;
	}

	@Override
	public final Iterator iterator() {
		switch (mode) {
		case 0:
			return new LineIterator(this);
		case 1: {
			Source callback = (Source) source;
			SequenceBuilder builder = new SequenceBuilder();
			// The builder is both handed to the continuation and returned, so the caller iterates
			// whatever that continuation produces.
			builder.nextStep = CloseableUtil.createContinuation((BinaryCallback) callback, builder, builder);
			return builder;
		}
		case 2:
			return (Iterator) source;
		case 3:
			return new CharSequenceIterator((CharSequence) source);
		default:
			return ((Iterable) source).iterator();
		}
	}
}
