package p;

/**
 * Type of the engines' host, which keeps what the game and the app reported.
 */
public interface IGameHost {
}
