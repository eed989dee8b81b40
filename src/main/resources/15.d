story_demon.png
白龙：原来是取经人，我愿化作白马，驮师父西行。
story_monk.png
师父：阿弥陀佛，多了一位同伴。
