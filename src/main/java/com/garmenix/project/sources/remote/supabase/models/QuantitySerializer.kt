/*
 * Writes Double quantities to JSON as whole numbers when they have no fraction, so 3.0 appears as
 * 3; fractional values, large magnitudes and non-JSON encoders use plain double encoding, and
 * reading decodes a double.
 */
package com.garmenix.project.sources.remote.supabase.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonPrimitive
import kotlin.math.abs

// ── Custom Serializer for Quantity (Avoid scientific notation / unexpected .0) ────────

internal object QuantitySerializer : KSerializer<Double> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Quantity", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Double) {
        // For example, 2.5 % 1.0 is 0.5, but -4.0 % 1.0 is -0.0, which equals 0.0, so -4.0 is
        // written as -4.
        if (encoder is JsonEncoder && value % 1.0 == 0.0 && abs(value) < 1e15) {
            encoder.encodeJsonElement(JsonPrimitive(value.toLong()))
        } else {
            encoder.encodeDouble(value)
        }
    }

    override fun deserialize(decoder: Decoder): Double = decoder.decodeDouble()
}
