package dalbevan.core;

/**
 * Something that nested mappers are added to
 */
public interface MapperCollector {

    public void addMapper(Mapper mapper);
}
