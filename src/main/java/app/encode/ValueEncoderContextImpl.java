/*
 * Forwards exactly one primitive, string or byte-array value per field to the shared ValueWriter,
 * tagging it with the field descriptor and inline flag last passed to reset. The caller must call
 * reset before each field, because field, inline and the encoded flag carry over between calls. A
 * second add before the next reset throws EncodingException instead of writing.
 */
package app.encode;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

class ValueEncoderContextImpl implements ValueEncoderContext {
   private final ValueWriter valueWriter;
   private boolean encoded = false;
   /**
    * Null until the first reset, so an add before any reset writes with a null descriptor.
    */
   private FieldDescriptor field;
   private boolean inline = false;

   ValueEncoderContextImpl(ValueWriter valueWriter) {
      this.valueWriter = valueWriter;
   }

   /**
    * The flag is set before the writer runs, so a write that throws IOException still leaves the
    * context marked as used until the next reset.
    */
   private void checkNotEncoded() {
      if(this.encoded) {
         throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
      } else {
         this.encoded = true;
      }
   }

   @Override
   public ValueEncoderContext add(double value) throws IOException {
      this.checkNotEncoded();
      this.valueWriter.writeDouble(this.field, value, this.inline);
      return this;
   }

   @Override
   public ValueEncoderContext add(float value) throws IOException {
      this.checkNotEncoded();
      this.valueWriter.writeFloat(this.field, value, this.inline);
      return this;
   }

   @Override
   public ValueEncoderContext add(int value) throws IOException {
      this.checkNotEncoded();
      this.valueWriter.writeInt(this.field, value, this.inline);
      return this;
   }

   @Override
   public ValueEncoderContext add(long value) throws IOException {
      this.checkNotEncoded();
      this.valueWriter.writeLong(this.field, value, this.inline);
      return this;
   }

   @Override
   public ValueEncoderContext add(String value) throws IOException {
      this.checkNotEncoded();
      this.valueWriter.writeString(this.field, value, this.inline);
      return this;
   }

   @Override
   public ValueEncoderContext add(boolean value) throws IOException {
      this.checkNotEncoded();
      this.valueWriter.writeBoolean(this.field, value, this.inline);
      return this;
   }

   @Override
   public ValueEncoderContext add(byte[] bytes) throws IOException {
      this.checkNotEncoded();
      this.valueWriter.writeBytes(this.field, bytes, this.inline);
      return this;
   }

   /**
    * Re-arms the context for one more value; without it every add after the first fails.
    */
   void reset(FieldDescriptor field, boolean inline) {
      this.encoded = false;
      this.field = field;
      this.inline = inline;
   }
}
