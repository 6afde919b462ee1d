package upm.commons.id;

/**
 * Реализация, генерирующая новый идентификатор исходя из времени в секундах с 1970 года (System.currentTimeMillis()/1000).
 * Время умноженно на количество возможных идентификаторов, ограниченное шириной второй части (20 бит).
 * К полученному значению добавляется номер вызова.
 */
public class TimestampSequenceIdGeneratorImpl implements IdGenerator
{
    long sequence;

    /**
     * Конструктор. Создаёт экземпляр класса.
     */
    public TimestampSequenceIdGeneratorImpl()
    {
        sequence = 0;
    }

    /**
     * Получение уникального идентификатора.
     * @return уникальный идентификатор.
     */
    @Override
    public synchronized Long generateLong()
    {
        // Seconds are shifted into the upper bits and the mask clears the sign bit and the low 20
        // bits, so adding the sequence never carries into the time part.
        long time = ((System.currentTimeMillis() / 1000) << 20) & 0x7ffffffffff00000L;
        sequence = ((sequence + 1L) & 0x80000000000fffffL);

        // Example: at second 2 with sequence 3, the id is 2 × 1048576 + 3 = 2097155. Ids stay
        // distinct only while fewer than 2^20 calls share one second.
        return time + sequence;
    }
}
