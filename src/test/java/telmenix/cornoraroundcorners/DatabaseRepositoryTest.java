/*
 * Exercises the blocking reads, writes and deletes of DatabaseRepository on RoundableInfo records
 * keyed by _id, starting from an empty store in each test.
 */
package telmenix.cornoraroundcorners;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import telmenix.cornoraroundcorners.models.RoundableInfo;
import telmenix.cornoraroundcorners.utils.DatabaseRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseRepositoryTest extends AppTest {

    private static RoundableInfo info(String identifier, boolean areCornersEnabled) {
        RoundableInfo roundableInfo = new RoundableInfo();
        roundableInfo.identifier = identifier;
        roundableInfo.areCornersEnabled = areCornersEnabled;
        roundableInfo._id = roundableInfo.hashCode();
        return roundableInfo;
    }

    @Test
    public void storesReadsAndDeletesTheRegisteredType() {
        DatabaseRepository repository = DatabaseRepository.getInstance(app);
        repository.putAll(Arrays.asList(info("a", true), info("b", false), info("c", true), info("d", true))).blockingGet();
        // Putting a record with an existing _id replaces it, so the count stays at four and the
        // stored a now has corners off.
        repository.put(info("a", false)).blockingGet();
        assertEquals(4L, (long) repository.getCount(RoundableInfo.class).blockingGet());
        // A lookup by the identifier's hashCode finds the record saved under info.hashCode(), so
        // both give the same id for the same identifier.
        assertFalse(repository.get(RoundableInfo.class, "a".hashCode()).blockingFirst().areCornersEnabled);
        assertEquals("b", repository.get(RoundableInfo.class, "identifier = ?", "b").blockingFirst().identifier);

        // Deleting by object, by id and by a where clause each removes one record; the id form
        // returns true and the clause form returns the number removed.
        repository.delete(info("a", false)).blockingGet();
        assertTrue(repository.delete(RoundableInfo.class, "b".hashCode()).blockingGet());
        assertEquals(1L, (long) repository.delete(RoundableInfo.class, "identifier = ?", "c").blockingGet());
        List<RoundableInfo> left = repository.getAll(RoundableInfo.class).blockingGet();
        assertEquals(1, left.size());
        assertEquals("d", left.get(0).identifier);
        // deleteAll reports the single remaining record, d, as removed.
        assertEquals(1L, (long) repository.deleteAll(RoundableInfo.class).blockingGet());
        assertEquals(0L, (long) repository.getCount(RoundableInfo.class).blockingGet());
    }
}
