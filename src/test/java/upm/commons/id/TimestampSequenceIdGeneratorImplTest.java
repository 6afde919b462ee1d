package upm.commons.id;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TimestampSequenceIdGeneratorImplTest {

    @Test
    void idsAreSecondsShiftedPlusSequence() {
        IdGenerator generator = new TimestampSequenceIdGeneratorImpl();
        long before = System.currentTimeMillis() / 1000;
        long first = generator.generateLong();
        long second = generator.generateLong();
        long after = System.currentTimeMillis() / 1000;

        assertTrue(second > first);
        assertEquals(1, first & 0xfffff);
        assertEquals(2, second & 0xfffff);
        assertTrue((first >> 20) >= before && (second >> 20) <= after);
    }
}
