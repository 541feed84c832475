package in.veldarex.skoolbuddy.veldarex;

/**
 * Edit flow's third step: CreatePathC1Fragment as it stands, so Save rewrites the path's dock list
 * with the new order and times and adds the path to each user.
 */
public class PathTimeEditFragment extends CreatePathC1Fragment {
}
