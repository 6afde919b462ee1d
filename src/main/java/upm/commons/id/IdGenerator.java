package upm.commons.id;

/**
 * Интерфейс для получения уникального идентификатора.
 */
public interface IdGenerator
{
    /**
     * Получение уникального идентификатора.
     * @return уникальный идентификатор.
     */
    Long generateLong();
}
