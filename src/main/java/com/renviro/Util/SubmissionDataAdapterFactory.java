/*
 * Gives Gson a custom adapter for Schedule.Submission only, while every other type falls through
 * to the remaining factories. The adapter writes through Gson's own adapter unchanged. When
 * reading, it peeks at the next token, so a JSON number is accepted where an object is expected
 * and any other value still goes to the default parsing.
 */
package com.renviro.Util;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SubmissionDataAdapterFactory implements TypeAdapterFactory {
	public SubmissionDataAdapterFactory() {
	}
	
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
         
        Class<T> rawType = (Class<T>) type.getRawType();
        // The raw class must match exactly, so subclasses are not handled; returning null makes
        // Gson ask the next factory.
        if ( rawType != Schedule.Submission.class) {
            return null;
        }
        // getDelegateAdapter skips this factory, so the default adapter cannot call back into this
        // one and recurse.
        TypeAdapter<Schedule.Submission> defaultAdapter = gson.getDelegateAdapter(this, (TypeToken<Schedule.Submission>)type );
        return (TypeAdapter<T>)new MyResultObjectAdapter(defaultAdapter);
      
    }

    public class MyResultObjectAdapter extends TypeAdapter<Schedule.Submission> {

        protected TypeAdapter<Schedule.Submission> defaultAdapter;

        public MyResultObjectAdapter(TypeAdapter<Schedule.Submission> defaultAdapter) {
    		this.defaultAdapter = defaultAdapter;
    	}
    	
		@Override
        public void write(JsonWriter jsonWriter, Schedule.Submission submission) throws IOException {
			defaultAdapter.write(jsonWriter, submission);
            return;
        }

        @Override
        public Schedule.Submission read(JsonReader jsonReader) throws IOException {

            // peek does not consume the token, so the default branch still receives the whole
            // value.
            final JsonToken next = jsonReader.peek();
            switch (next) {
                case NUMBER:
                	// a bare number stands in for an empty submission
                	jsonReader.skipValue();
                	// Submission is an inner class, so it needs an enclosing Schedule instance to
                	// be built.
                	return (new Schedule()).new Submission(0,0);
                	
                default:
                    return defaultAdapter.read(jsonReader);
            }
        }

    }
}
