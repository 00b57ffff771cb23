package flipboard.json;

import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.NoSuchElementException;

import flipboard.toolbox.JavaUtil;

/**
 * Reads JSON values of one type from a stream one at a time: either the elements of a top-level
 * array or a sequence of top-level values one after another. Close it when done.
 */
public interface JsonIterator<T> extends Iterator<T> {
    void close();

    final class JsonIteratorImpl<T> implements JsonIterator<T> {
        private final JsonReader reader;
        private final Class<T> type;
        private final boolean inArray;

        /** Reads the start of the stream, so a stream that is not JSON fails here. */
        public JsonIteratorImpl(Reader in, Class<T> type) throws IOException {
            this.reader = new JsonReader(in);
            this.reader.setLenient(true);
            this.type = type;
            this.inArray = reader.peek() == JsonToken.BEGIN_ARRAY;
            if (inArray) {
                reader.beginArray();
            }
        }

        @Override
        public boolean hasNext() {
            try {
                return inArray ? reader.hasNext() : reader.peek() != JsonToken.END_DOCUMENT;
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return JsonSerializationWrapper.gson.fromJson(reader, type);
        }

        @Override
        public void close() {
            JavaUtil.closeQuietly(reader);
        }
    }

    final class EmptyJsonIterator<T> implements JsonIterator<T> {
        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public T next() {
            throw new NoSuchElementException();
        }

        @Override
        public void close() {
        }
    }
}
